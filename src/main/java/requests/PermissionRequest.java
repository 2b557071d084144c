package requests;

/** A permission request; the result comes back tagged with its code. */
public final class PermissionRequest {
    /**
     * A result is routed here when it arrives with this same code.
     */
    public int requestCode;
}
