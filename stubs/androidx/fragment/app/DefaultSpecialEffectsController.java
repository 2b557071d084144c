// Stands in for the fragment library's default special-effects controller: only its effects. An
// animation effect's info holds the operation it belongs to; a transition effect's isPop tells
// whether the outgoing fragment's callback is the one read.
package androidx.fragment.app;

public class DefaultSpecialEffectsController {
    public static class AnimationEffect {
        public final AnimationInfo animationInfo;

        public AnimationEffect(SpecialEffectsController.Operation operation) {
            this.animationInfo = new AnimationInfo(operation);
        }
    }

    public static final class AnimationInfo {
        public final SpecialEffectsController.Operation operation;

        public AnimationInfo(SpecialEffectsController.Operation operation) {
            this.operation = operation;
        }
    }

    public static class TransitionEffect {
        public final boolean isPop;

        public TransitionEffect(boolean isPop) {
            this.isPop = isPop;
        }
    }
}
