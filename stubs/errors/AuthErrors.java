// Stands in for the sign-in plug-in's errors: an exception with a code, and the two ways it is made.
package errors;

public final class AuthErrors extends Exception {
    public final String code;

    public AuthErrors(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public static AuthErrors noUserError() {
        return new AuthErrors("NO_CURRENT_USER", "No user currently signed in.", null);
    }

    public static AuthErrors fromException(Exception e) {
        return new AuthErrors("UNKNOWN", e.getMessage(), e);
    }
}
