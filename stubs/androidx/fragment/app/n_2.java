// Stands in for the fragment library's transition effect (under the short name the caller imports):
// o tells whether the outgoing fragment's callback is the one read.
package androidx.fragment.app;

public class n_2 {
    public final boolean o;

    public n_2(boolean o) {
        this.o = o;
    }
}
