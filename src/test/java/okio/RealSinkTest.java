/*
 * Checks that RealSink passes flush() and close() on to the wrapped OutputStream in that order,
 * and that its toString() wraps the stream's own text as sink(...).
 */
package okio;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealSinkTest {
    @Test
    public void flushesAndClosesWrappedStreamAndNamesIt() throws IOException {
        List<String> calls = new ArrayList<>();
        // write() does nothing; the other overrides record each call in order.
        OutputStream out = new OutputStream() {
            @Override public void write(int b) {}
            @Override public void flush() { calls.add("flush"); }
            @Override public void close() { calls.add("close"); }
            @Override public String toString() { return "out"; }
        };
        RealSink sink = new RealSink(out, new Timeout());
        sink.flush();
        sink.close();
        assertEquals(List.of("flush", "close"), calls);
        assertEquals("sink(out)", sink.toString());
    }
}
