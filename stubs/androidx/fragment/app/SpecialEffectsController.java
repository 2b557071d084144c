// Stands in for the fragment library's special-effects controller: only its operation, with the
// fragment it moves and completeEffect(effect), which is told when one of its effects finished.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class SpecialEffectsController {
    public static class Operation {
        public final Fragment fragment;
        public final List<DefaultSpecialEffectsController.AnimationEffect> finishedEffects = new ArrayList<>();

        public Operation(Fragment fragment) {
            this.fragment = fragment;
        }

        public void completeEffect(DefaultSpecialEffectsController.AnimationEffect effect) {
            this.finishedEffects.add(effect);
        }
    }
}
