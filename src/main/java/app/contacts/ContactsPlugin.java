/*
 * Routes method calls by name to handlers and routes activity results back to launchers. The
 * constructor makes one ContactsHandler per name in OPERATIONS and four launchers with distinct
 * request codes, all sharing one cached thread pool. onMethodCall looks up the handler and runs it
 * on that pool, or answers an unknown name with an error straight away. The launchers have no
 * activity holder until onAttachedToActivity runs.
 */
package app.contacts;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.contacts2.ActivityResultDispatcher;
import app.contacts2.ContactIntentLauncher;
import app.contacts2.ContactPropertiesLauncher;

import channel.MethodCall;
import channel.Reply;

import core.ActivityHost;

import embedding.ActivityHolder;

/** The plug-in's start class: the host creates it, attaches an activity and sends it method calls. */
public final class ContactsPlugin {
    /** Method names by ContactsHandler operation. */
    static final String[] OPERATIONS = {
        "getAccounts", "getDefaultAccount", "openDefaultAccountSettings", "blockNumbers", "getBlockedNumbers",
        "canBlockNumbers", "isBlocked", "openDefaultAppsSettings", "unblockNumbers", "createContacts",
        "createContact", "deleteContacts", "deleteContact", "getAllContacts", "getContact", "updateContacts",
        "updateContact", "addContactsToGroup", "createGroup", "deleteGroup", "getGroups", "getGroupsForContact",
        "getGroup", "removeContactsFromGroup", "renameGroup", "openAppSettings", "getProfile", "getRingtones",
        "getDefaultRingtoneUri", "getRingtone"
    };

    /**
     * One pool shared by every handler and launcher; being cached, it adds a thread for each call
     * that arrives while the others are busy.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Map<String, ActivityHost> handlers = new HashMap<>();
    public final ContactIntentLauncher insertLauncher;
    public final ContactIntentLauncher editLauncher;
    public final ContactIntentLauncher ringtoneLauncher;
    public final ContactPropertiesLauncher pickLauncher;

    public ContactsPlugin(Context context) {
        // A name's array index is the operation number its ContactsHandler receives, so reordering
        // OPERATIONS changes which operation each method runs.
        for (int operation = 0; operation < OPERATIONS.length; operation++) {
            handlers.put(OPERATIONS[operation], new ContactsHandler(context, executor, operation));
        }
        // Launcher kinds 0, 1 and 2 are the insert, edit and ringtone launchers; the four
        // launchers get request codes 4101 to 4104, one each.
        insertLauncher = new ContactIntentLauncher(context, executor, 0);
        insertLauncher.requestCode = 4101;
        editLauncher = new ContactIntentLauncher(context, executor, 1);
        editLauncher.requestCode = 4102;
        ringtoneLauncher = new ContactIntentLauncher(context, executor, 2);
        ringtoneLauncher.requestCode = 4103;
        pickLauncher = new ContactPropertiesLauncher(context, executor);
        pickLauncher.requestCode = 4104;
        // Launcher names are put after the operation names, so a name present in both would map to
        // the launcher.
        handlers.put("openContactInsert", insertLauncher);
        handlers.put("openContactEdit", editLauncher);
        handlers.put("pickRingtone", ringtoneLauncher);
        handlers.put("pickContact", pickLauncher);
    }

    /** Runs the call on the executor; its handler answers through the reply on the main thread. */
    public void onMethodCall(MethodCall call, Reply reply) {
        // An unknown name is answered synchronously on the caller's thread rather than through the
        // executor.
        ActivityHost host = handlers.get(call.method);
        if (host == null) {
            reply.error(null, "not_implemented", "Unknown method: " + call.method);
            return;
        }
        executor.execute(new TaskRunnable(host, call, reply, 2));
    }

    /** Hands the activity's holder to the launchers and registers one result dispatcher each. */
    public void onAttachedToActivity(ActivityHolder holder) {
        insertLauncher.activityHolder = holder;
        editLauncher.activityHolder = holder;
        ringtoneLauncher.activityHolder = holder;
        pickLauncher.activityHolder = holder;
        // Dispatcher indexes 0 to 3 pair with insert, edit, pick and ringtone, an order that
        // differs from the launcher kinds above.
        holder.addActivityResultListener(new ActivityResultDispatcher(insertLauncher, 0));
        holder.addActivityResultListener(new ActivityResultDispatcher(editLauncher, 1));
        holder.addActivityResultListener(new ActivityResultDispatcher(pickLauncher, 2));
        holder.addActivityResultListener(new ActivityResultDispatcher(ringtoneLauncher, 3));
    }
}
