package results;

public final class ResultUtils {
    private ResultUtils() {}

    /** A result that holds the error it ended with. */
    public static final class Failure {
        public final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }
    }

    public static Throwable getError(Object result) {
        // Null for anything that is not a Failure, including a null result, and for a Failure made
        // with a null error.
        return result instanceof Failure ? ((Failure) result).error : null;
    }
}
