/*
 * Routes an activity result back to the launcher that started it. The mode decides the owner's
 * concrete type, the request code is matched against the owner's, and the owner's pending callback
 * is taken, cleared and answered. Modes 0 and 1 reply with the numeric id from the result URI.
 * Mode 2 passes that id and URI to a ContactPropertiesTask on the owner's executor. Any other mode
 * replies with the string form of the picked-ringtone URI extra. A cancelled or empty result
 * replies with null rather than an error.
 */
package app.contacts2;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Build;

import java.util.Objects;

import collections.EmptySet;

import compat.IntentApi33;

import core.ActivityHost;

import plugin.ActivityResultListener;

import work.ContactPropertiesTask;

/**
 * ランチャーが起動した Activity の結果を受け取り、{@code mode} に応じて持ち主のランチャーへ結果を返すディスパッチャー。
 *
 * <p>リクエストコードが一致しない場合は {@code false} を返し、他のリスナーに処理を任せます。
 */
public final class ActivityResultDispatcher implements ActivityResultListener {

    /**
     * Fixed at construction, it selects the branch and so the type owner must be: 2 needs a
     * ContactPropertiesLauncher and any other value a ContactIntentLauncher, or the cast throws
     * ClassCastException.
     */
    public final int mode;
    /**
     * The launcher whose requestCode is compared and whose pendingCallback is answered.
     */
    public final ActivityHost owner;

    public ActivityResultDispatcher(ActivityHost owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Returns false only when the request code differs from the owner's, so another listener can
     * claim it. A matching code is consumed with true even when no callback is waiting.
     */
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (mode) {
            case 0:
                ContactIntentLauncher inserter = (ContactIntentLauncher) owner;
                if (requestCode != inserter.requestCode) return false;
                var inserterCallback = inserter.pendingCallback;
                if (inserterCallback != null) {
                    // The callback is cleared before replying, so a repeated result with the same
                    // code finds null and replies nothing a second time.
                    inserter.pendingCallback = null;
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        android.net.Uri uri = data.getData();
                        Objects.requireNonNull(uri);
                        String contactId = String.valueOf(ContentUris.parseId(uri));
                        inserter.replySuccess(inserterCallback, contactId);
                    } else {
                        // A cancel, or RESULT_OK without a URI, still completes the call
                        // successfully with null.
                        inserter.replySuccess(inserterCallback, null);
                    }
                }
                return true;
            case 1:
                // Same steps as mode 0: match the code, clear the callback, then reply with the
                // parsed id or null.
                ContactIntentLauncher editor = (ContactIntentLauncher) owner;
                if (requestCode != editor.requestCode) return false;
                var editorCallback = editor.pendingCallback;
                if (editorCallback != null) {
                    editor.pendingCallback = null;
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        android.net.Uri uri = data.getData();
                        Objects.requireNonNull(uri);
                        String contactId = String.valueOf(ContentUris.parseId(uri));
                        editor.replySuccess(editorCallback, contactId);
                    } else {
                        editor.replySuccess(editorCallback, null);
                    }
                }
                return true;
            case 2:
                ContactPropertiesLauncher props = (ContactPropertiesLauncher) owner;
                if (requestCode != props.requestCode) return false;
                var propsCallback = props.pendingCallback;
                if (propsCallback != null) {
                    // The requested properties are taken before being reset to the empty set, so
                    // the next dispatch call starts from a clean state while the task still gets
                    // this request's set.
                    var requested = props.properties;
                    props.pendingCallback = null;
                    props.properties = EmptySet.INSTANCE;
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        android.net.Uri contactUri = data.getData();
                        Objects.requireNonNull(contactUri);
                        // propsCallback goes to the task together with the id, the URI and the
                        // saved property set, so this branch sends no reply of its own on success.
                        String contactId = String.valueOf(ContentUris.parseId(contactUri));
                        // 選択された連絡先のプロパティ取得はエグゼキューター上で行う
                        props.executor.execute(
                                new ContactPropertiesTask(
                                        requested,
                                        props,
                                        propsCallback,
                                        contactId,
                                        contactUri,
                                        3));
                    } else {
                        props.replySuccess(propsCallback, null);
                    }

                }
                return true;
            default:
                ContactIntentLauncher ringtone = (ContactIntentLauncher) owner;
                if (requestCode != ringtone.requestCode) return false;
                var ringtoneCallback = ringtone.pendingCallback;
                if (ringtoneCallback != null) {
                    ringtone.pendingCallback = null;
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // From TIRAMISU on, the URI comes through IntentApi33.getPickedUri. Older
                        // versions use getParcelableExtra, which yields null when the extra is
                        // absent. Either way a null URI replies null, and no data.getData() check
                        // applies here.
                        android.net.Uri uri =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        ? (android.net.Uri) IntentApi33.getPickedUri(data)
                                        : (android.net.Uri)
                                                data.getParcelableExtra(
                                                        "android.intent.extra.ringtone.PICKED_URI");
                        ringtone.replySuccess(ringtoneCallback, uri == null ? null : uri.toString());
                    } else {
                        ringtone.replySuccess(ringtoneCallback, null);
                    }
                }
                return true;
    }
  }
}
