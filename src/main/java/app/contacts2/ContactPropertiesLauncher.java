/*
 * Stores the caller's Reply and the requested property names, then posts an ActivityTask to start
 * the contact picker. ActivityResultDispatcher later reads and clears both fields.
 */
package app.contacts2;

import channel.Reply;

import channel.MethodCall;

import core.ActivityHost;

import embedding.ActivityHolder;
import embedding.HostActivity;

import engine.WeakRef;

import collections.CollectionsKt;
import collections.EmptySet;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import actions.ActivityTask;

/**
 * 取得するプロパティを受け取り、連絡先を選ぶ Activity を起動するランチャー。
 */
public final class ContactPropertiesLauncher extends ActivityHost {

    public Reply pendingCallback;
    public ActivityHolder activityHolder;
    public int requestCode;
    /**
     * A raw Set of names. It is set to EmptySet.INSTANCE when no list is sent, and the dispatcher
     * resets it to that once a result is taken.
     */
    public Set properties;

    public ContactPropertiesLauncher(Context context, ExecutorService executor) {
        super(context, executor);
    }

    @Override
    public final void dispatch(MethodCall call, Reply callback) {
        if (activityHolder != null) {
            HostActivity activity = ((WeakRef) activityHolder).activity;
            if (activity != null) {
                pendingCallback = callback;
                var value = (List<?>) call.argument("properties");
                // 文字列以外の要素は無視する
                var mapped = value == null
                        ? null
                        : value.stream()
                                .filter(v -> v instanceof String)
                                .map(v -> (String) v)
                                .collect(java.util.stream.Collectors.toList());
                // Non-strings are dropped and duplicates collapse, so ["phone", 3, "phone"]
                // becomes {"phone"}.
                properties = mapped == null
                        ? EmptySet.INSTANCE
                        : CollectionsKt.toSet(mapped);
                // Both fields are set before posting, so they are in place when the result comes
                // back.
                handler.post(new ActivityTask(13, activity, this));
                return;
            }
        }
        replyError(callback, "No activity available");
    }
}
