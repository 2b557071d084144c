package okio;

import java.util.logging.Logger;

// Looking up the "okio.Okio" logger when the class is loaded.
public abstract class SinkLogging {
    /**
     * Holds a constant 0 that the static block assigns when the class is initialised.
     */
    public static final int ZERO;

    static {
        ZERO = 0;
        Logger.getLogger("okio.Okio");
    }
}
