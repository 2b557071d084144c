package refs;

/** A value that the batch helpers replace in place. */
public final class BatchHolder {
    /**
     * Public and mutable so that a helper can swap the value the caller still holds.
     */
    public Object value;
}
