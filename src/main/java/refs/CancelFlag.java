package refs;

/** Set once an error reply was sent, so that no other reply follows. */
public final class CancelFlag {
    /**
     * Starts false; check it before sending any further reply.
     */
    public boolean cancelled;
}
