// Stands in for the sign-in plug-in's result callback: it keeps the result or the error it was given.
package auth;

public class ResultCallback {
    public Object result;
    public Throwable error;

    public void success(Object result) {
        this.result = result;
    }

    public void error(Throwable error) {
        this.error = error;
    }
}
