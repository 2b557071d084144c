/*
 * Wraps an OutputStream and forwards close and flush to it unchanged; toString shows the wrapped
 * stream.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

public final class RealSink implements Closeable, Flushable {
    public final OutputStream out;

    public RealSink(OutputStream out, Timeout timeout) {
        this.out = out;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.out.close();
    }

    @Override // java.io.Flushable
    public final void flush() throws IOException {
        this.out.flush();
    }

    /**
     * For a stream whose toString is "out", this returns "sink(out)".
     */
    public final String toString() {
        return "sink(" + this.out + ")";
    }
}
