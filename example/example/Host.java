/*
 * Drives the contacts plug-in inside Robolectric the way a host engine would. The constructor
 * registers content providers, accounts, ringtones and an owner profile, then builds the host
 * activity and attaches a new plug-in to it. handle parses each text line into either a method
 * call or a system-screen result. call and result then run the main looper until every pending
 * Answer is done or an activity has been started for a result. Each reply and each started
 * activity appends a line to printed, which handle clears first and returns as a copy, while
 * fromJson and json convert between JSON text and the maps, lists and byte arrays the plug-in
 * exchanges.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.contacts.ContactsPlugin;

import channel.MethodCall;
import channel.Reply;

import embedding.HostActivity;

import engine.WeakRef;

/**
 * Does the host engine's part under Robolectric: lays out the device, starts the host activity,
 * attaches the plug-in, sends it method calls and plays the system screens' results.
 */
public final class Host {
    /**
     * Both accounts are added to the account manager, and only PERSONAL is also made the contacts
     * provider's default account.
     */
    public static final Account PERSONAL = new Account("me@example.com", "com.example.personal");
    public static final Account WORK = new Account("me@work.example", "com.example.work");

    public final Application app = RuntimeEnvironment.getApplication();
    public final HostActivity activity;
    public final ContactsPlugin plugin;
    /** What the host prints, a line each: replies and started activities. */
    public final List<String> printed = new ArrayList<>();
    /**
     * Answers sent but not yet replied to; run keeps looping while this list is non-empty, and
     * finish removes each answer as it completes.
     */
    private final List<Answer> waiting = new ArrayList<>();
    /**
     * Intent of the latest activity started with a non-negative request code; run sets it and
     * result consumes and clears it, and while it is set run returns even if answers are still
     * waiting.
     */
    private Intent startedForResult;

    /** One reply: its value, or its error code and message. */
    public final class Answer implements Reply {
        public final String method;
        /**
         * Guards against a second reply: finish throws IllegalStateException when success or error
         * runs after one of them already has.
         */
        public boolean done;
        public Object value;
        public String code;
        public String message;

        Answer(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            value = result;
            finish(method + " -> " + json(result));
        }

        @Override
        public void error(Object details, String code, String message) {
            this.code = code;
            this.message = message;
            finish(method + " -> error " + code + ": " + message);
        }

        /**
         * Activities started before the reply are printed first, so a started line precedes the
         * reply line it led to.
         */
        private void finish(String line) {
            if (done) {
                throw new IllegalStateException(method + " answered twice");
            }
            done = true;
            waiting.remove(this);
            printStarted();
            printed.add(line);
        }
    }

    /**
     * The three providers are registered before any resolver call below, since every insert and
     * the default-account call go through them.
     */
    public Host() {
        Robolectric.setupContentProvider(device.ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(device.BlockedNumberProvider.class, "com.android.blockednumber");
        Robolectric.setupContentProvider(device.MediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        shadowOf(AccountManager.get(app)).addAccount(PERSONAL);
        shadowOf(AccountManager.get(app)).addAccount(WORK);
        Bundle account = new Bundle();
        account.putString("account_name", PERSONAL.name);
        account.putString("account_type", PERSONAL.type);
        // Makes PERSONAL the default account through the provider's call method, passing its name
        // and type as extras.
        resolver.call(ContactsContract.AUTHORITY_URI, "setDefaultAccount", null, account);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // One sound each of the ringtone, notification and alarm kinds, marked by setting that
        // kind's flag column to 1.
        addRingtone(resolver, "Bells", MediaStore.Audio.AudioColumns.IS_RINGTONE);
        addRingtone(resolver, "Chime", MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        addRingtone(resolver, "Wake", MediaStore.Audio.AudioColumns.IS_ALARM);
        ContentValues owner = new ContentValues();
        // Inserts an empty raw contact into the profile and reads its id from the last path
        // segment of the returned URI; the same ContentValues is then reused for the name data row
        // linked to that id.
        long ownerRawId = Long.parseLong(resolver.insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, owner)
                .getLastPathSegment());
        owner.put(ContactsContract.Data.RAW_CONTACT_ID, ownerRawId);
        owner.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        owner.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Sam");
        owner.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Owner");
        resolver.insert(ContactsContract.Data.CONTENT_URI, owner);

        // setup() drives the activity through creation to its resumed, visible state before the
        // plug-in is attached to it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        plugin = new ContactsPlugin(app);
        // The WeakRef around the activity is the holder that onAttachedToActivity hands to the
        // launchers and registers result listeners on.
        plugin.onAttachedToActivity(new WeakRef(activity));
    }

    /**
     * TITLE_KEY is the lower-cased title, and DATA is a path built from the title, e.g. Bells
     * gives /system/media/audio/Bells.ogg; registering media info for the inserted row's URI, 1000
     * ms long with no preparation delay, lets ShadowMediaPlayer open that URI.
     */
    private void addRingtone(ContentResolver resolver, String title, String kind) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
        values.put(MediaStore.Audio.Media.DATA, "/system/media/audio/" + title + ".ogg");
        values.put(kind, 1);
        Uri uri = resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Sends one call and runs the device until it is answered or waits for a system screen. */
    public Answer call(String method, Map<String, Object> arguments) {
        return call(plugin, method, arguments);
    }

    /** The same through another instance of the plug-in, such as one with no activity attached. */
    public Answer call(ContactsPlugin target, String method, Map<String, Object> arguments) {
        // Added to waiting before sending, because an unknown method is answered at once inside
        // onMethodCall and finish must then find the answer in the list to remove it.
        Answer answer = new Answer(method);
        waiting.add(answer);
        target.onMethodCall(new MethodCall(method, arguments), answer);
        run();
        return answer;
    }

    /** Answers the activity last started for a result, as the system screen would. */
    public void result(int resultCode, Intent data) {
        // The pending request is cleared before delivery, so the run that follows does not return
        // at once on the old intent and instead waits for the replies the result triggers.
        Intent request = startedForResult;
        startedForResult = null;
        shadowOf(activity).receiveResult(request, resultCode, data);
        run();
    }

    /**
     * Handlers run calls on executor threads and post replies back to the main looper, so this
     * idles the looper, prints started activities and records any started for a result, polling
     * every 2 ms for up to 20 seconds; on timeout it throws, naming the oldest waiting method.
     */
    private void run() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            printStarted();
            for (ShadowActivity.IntentForResult started;
                    (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // Activities started with a negative request code are drained from the queue but
                // not remembered as awaiting a result.
                if (started.requestCode >= 0) {
                    startedForResult = started.intent;
                }
            }
            // Stops once nothing is waiting, or once a system screen needs a result line before
            // anything more can happen.
            if (waiting.isEmpty() || startedForResult != null) {
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new IllegalStateException("no reply to " + waiting.get(0).method);
    }

    /**
     * Drains the application's started-activity queue, printing each intent as its action, data
     * URI and extras as JSON, or {} when it has no extras.
     */
    private void printStarted() {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            Bundle extras = started.getExtras();
            printed.add("started " + started.getAction() + " " + started.getData() + " "
                    + (extras != null ? json(extras) : "{}"));
        }
    }

    /**
     * One input line: "method {json arguments}", or "result ok|canceled [data uri] [ringtone=uri]".
     * Returns what the host printed for it.
     */
    public List<String> handle(String line) throws Exception {
        // Cleared first, so the returned copy holds only this line's output.
        printed.clear();
        // Splits only at the first space, so the JSON arguments may contain spaces; words has a
        // single element when the line is one bare word.
        String[] words = line.trim().split(" ", 2);
        if (words[0].equals("result")) {
            Intent data = null;
            String[] parts = words.length > 1 ? words[1].split(" ") : new String[0];
            // Anything but ok, including no word at all, counts as canceled.
            int resultCode = parts.length > 0 && parts[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            for (int i = 1; i < parts.length; i++) {
                data = data != null ? data : new Intent();
                if (parts[i].startsWith("ringtone=")) {
                    data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(parts[i].substring(9)));
                } else {
                    data.setData(Uri.parse(parts[i]));
                }
            }
            // An ok result always carries an intent, even an empty one; a canceled result with no
            // further words carries null.
            if (resultCode == Activity.RESULT_OK && data == null) {
                data = new Intent();
            }
            result(resultCode, data);
        } else if (!words[0].isEmpty()) {
            call(words[0], (Map<String, Object>) fromJson(new JSONObject(words.length > 1 ? words[1] : "{}")));
        }
        return new ArrayList<>(printed);
    }

    /** JSON objects become Maps, arrays Lists, whole numbers Integer or Long, "base64:..." strings bytes. */
    public static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (java.util.Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof String && ((String) json).startsWith("base64:")) {
            return Base64.getDecoder().decode(((String) json).substring(7));
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** The reply value or extras as JSON text, bytes as "base64:..." strings. */
    public static String json(Object value) {
        // Strings are quoted as JSON values; anything else, including JSONObject.NULL which prints
        // as null, uses its string form.
        Object json = toJson(value);
        // org.json escapes every "/" as "\/"; the host prints them plain
        return (json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json)).replace("\\/", "/");
    }

    /**
     * Maps, Bundles and ContentValues become JSON objects with string keys, collections become
     * arrays, and null becomes JSONObject.NULL; numbers and booleans stay as they are and anything
     * else, such as a Uri, becomes its toString, while bytes 1, 2, 3 give base64:AQID.
     */
    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putJson(object, String.valueOf(entry.getKey()), entry.getValue());
            }
            return object;
        }
        if (value instanceof Bundle) {
            JSONObject object = new JSONObject();
            for (String key : ((Bundle) value).keySet()) {
                putJson(object, key, ((Bundle) value).get(key));
            }
            return object;
        }
        if (value instanceof ContentValues) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> entry : ((ContentValues) value).valueSet()) {
                putJson(object, entry.getKey(), entry.getValue());
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof byte[]) {
            return "base64:" + Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value == null) {
            return JSONObject.NULL;
        }
        return value instanceof Number || value instanceof Boolean ? value : value.toString();
    }

    /**
     * JSONObject.put declares a checked JSONException; rethrowing it unchecked lets toJson and
     * json be called without a throws clause.
     */
    private static void putJson(JSONObject object, String key, Object value) {
        try {
            object.put(key, toJson(value));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
