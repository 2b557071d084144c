// Stands in for the fragment library's fragment. The served library keeps
// getEnterTransitionCallback() package-private; here it is public, and counts its reads.
package androidx.fragment.app;

public class Fragment {
    public Object enterTransitionCallback;
    public int enterCallbackReads;

    public Object getEnterTransitionCallback() {
        this.enterCallbackReads++;
        return this.enterTransitionCallback;
    }
}
