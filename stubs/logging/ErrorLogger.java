// Stands in for the web view plug-in's error report: logs the error under the tag "ErrorLogger".
package logging;

import android.util.Log;

public final class ErrorLogger {
    public static final String TAG = "ErrorLogger";

    private ErrorLogger() {}

    public static void report(String code, String message, String details) {
        Log.e(TAG, code + ": " + message + " " + details);
    }
}
