/*
 * Base for method handlers: subclasses implement dispatch, and both reply helpers post to a
 * Handler on the main looper, so the reply runs on the main thread whichever thread calls them.
 * replyError always sends the same error code with null details and the given message.
 */
package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import channel.MethodCall;
import channel.Reply;

/** Base of every method handler: runs calls off the main thread and answers on it. */
public abstract class ActivityHost {
    public final Context context;
    public final ExecutorService executor;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ActivityHost(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    public abstract void dispatch(MethodCall call, Reply reply) throws Exception;

    public final void replySuccess(Reply reply, Object result) {
        handler.post(() -> reply.success(result));
    }

    public final void replyError(Reply reply, String message) {
        handler.post(() -> reply.error(null, "flutter_contacts_error", message));
    }
}
