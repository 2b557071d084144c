package transforms;

import java.util.function.Function;

/** Gives a "?" per joined group or contact ID. */
public final class GroupJoinTransform implements Function<Object, Object> {
    public final int kind;

    public GroupJoinTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        // Every element maps to one "?" whatever its value, so there is one placeholder per id.
        return "?";
    }
}
