// Stands in for the fragment library's transition holder (under the short name the caller imports):
// a is the platform transition implementation.
package androidx.fragment.app;

public final class r0_2 {
    public static final w0_2 a = new w0_2();

    private r0_2() {}
}
