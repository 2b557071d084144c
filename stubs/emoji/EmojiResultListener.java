// Stands in for the emoji library's load callback: the load's pool is shut down when the load
// ends. No load fails here, so the helper that would hear of a failure is not kept.
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import helpers.ContactsHelper;

public final class EmojiResultListener {
    public final ThreadPoolExecutor executor;

    public EmojiResultListener(ContactsHelper helper, ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void onLoaded() {
        this.executor.shutdown();
    }
}
