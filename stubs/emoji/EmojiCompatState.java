// Stands in for the emoji library's font loader: it loads on the executor set under its lock.
// No font file is read here; the load finishes as soon as it runs.
package emoji;

import java.util.concurrent.Executor;

public final class EmojiCompatState {
    public final Object lock = new Object();
    public Executor executor;

    public void load(EmojiResultListener listener) {
        Executor loadExecutor;
        synchronized (this.lock) {
            loadExecutor = this.executor;
        }
        loadExecutor.execute(listener::onLoaded);
    }
}
