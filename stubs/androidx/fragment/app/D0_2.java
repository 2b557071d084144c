// Stands in for the fragment library's special-effects operation (under the short name the caller
// imports): its fragment c, and c(effect) that is told when one of its effects finished.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class D0_2 {
    public final Fragment c;
    public final List<e_2> finishedEffects = new ArrayList<>();

    public D0_2(Fragment c) {
        this.c = c;
    }

    public void c(e_2 effect) {
        this.finishedEffects.add(effect);
    }
}
