package results;

/** The one value of work that returns nothing. */
public final class UnitValue {
    /**
     * The only instance, since the constructor is private, so comparing by identity is enough.
     */
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {}
}
