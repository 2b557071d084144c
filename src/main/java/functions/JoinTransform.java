package functions;

import java.util.function.Function;

import results.UnitValue;

/** Kind 4 is a reply callback that does nothing; the other kinds give a "?" per joined element. */
public final class JoinTransform implements Function<Object, Object> {
    public final int kind;

    /**
     * Any int is accepted; only 4 changes what apply returns.
     */
    public JoinTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        return kind == 4 ? UnitValue.INSTANCE : "?";
    }
}
