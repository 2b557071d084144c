// Stands in for the emoji library's load callback: a failure goes to the helper, and either way
// the load's pool is shut down when the load ends.
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import helpers.ContactsHelper;

public final class EmojiResultListener {
    public final ContactsHelper helper;
    public final ThreadPoolExecutor executor;

    public EmojiResultListener(ContactsHelper helper, ThreadPoolExecutor executor) {
        this.helper = helper;
        this.executor = executor;
    }

    public void onLoaded() {
        this.executor.shutdown();
    }

    public void onFailed(Throwable th) {
        try {
            this.helper.fail(th);
        } finally {
            this.executor.shutdown();
        }
    }
}
