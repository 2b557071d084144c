// Stands in for the fragment library's animation effect (under the short name the caller imports):
// c is its info, whose a is the operation it belongs to.
package androidx.fragment.app;

public class e_2 {
    public final Info c;

    public e_2(D0_2 operation) {
        this.c = new Info(operation);
    }

    public static final class Info {
        public final D0_2 a;

        public Info(D0_2 a) {
            this.a = a;
        }
    }
}
