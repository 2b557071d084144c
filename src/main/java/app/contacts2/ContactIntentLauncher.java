/*
 * Starts a contact-related activity for a method call and keeps the call's Reply in
 * pendingCallback until ActivityResultDispatcher answers it. The mode fixed at construction
 * chooses the work. Mode 0 turns a "contact" map into ContactsContract data rows on an
 * ACTION_INSERT intent. Mode 1 turns a numeric "contactId" into a contact URI. Any other mode
 * passes the "type" argument to a ContactTypeTask. Each path needs a live activity from
 * activityHolder, and the launch is posted to the inherited handler. Without an activity the call
 * is answered at once with "No activity available".
 */
package app.contacts2;

import channel.Reply;

import channel.MethodCall;

import types.AddressTypes;
import types.EmailTypes;
import types.EventTypes;
import types.ImTypes;
import types.PhoneTypes;
import types.RelationTypes;
import types.WebsiteTypes;

import tuple.Pair;

import collections.MapsKt;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import app.contacts.TaskRunnable;

import helpers.ContactsHelper;
import helpers.ContactsLegacyHelper;

import model.ContactData;

import embedding.ActivityHolder;
import embedding.HostActivity;

import core.ActivityHost;

import strings.StringsKt;

import engine.WeakRef;

import tasks.ContactTypeTask;

/**
 * ユーザー操作を伴う連絡先関連の Intent を起動するランチャー。
 *
 * <p>mode 0 は連絡先の追加画面、mode 1 は指定された contactId の連絡先 URI、
 * それ以外は type 引数を使って Activity を起動します。結果は
 * {@link ActivityResultDispatcher} 経由で {@link #pendingCallback} に返されます。
 */
public final class ContactIntentLauncher extends ActivityHost {
    
    /**
     * 0 builds an insert intent, 1 opens a contact by id, and any other value launches by the
     * "type" argument.
     */
    public final int mode;

    /** ユーザー操作結果を待つ間のコールバックを保持する変数。 */
    public Reply pendingCallback;

    /** onActivityResult で一致判定に使用するリクエストコード。 */
    public int requestCode;

    /** 現在の Activity を保持するホルダー。 */
    public ActivityHolder activityHolder;

    /**
     * activityHolder starts null, so until it is assigned every dispatch replies "No activity
     * available".
     */
    public ContactIntentLauncher(Context context, ExecutorService executor, int mode) {
        super(context, executor);
        this.mode = mode;
    }

    /**
     * A missing activity is answered with an error reply, not an exception. A missing "contactId"
     * or "type" argument does throw NullPointerException from requireNonNull, before any callback
     * is stored.
     */
    @Override
    public final void dispatch(MethodCall call, Reply callback) {
        // The Activity is started by posting to the handler, so dispatch itself never starts it
        // directly.
        switch (mode) {
            case 0:
                // An absent "contact" argument still launches the editor, just with no prefilled
                // rows.
                Map<?, ?> mapData = (Map<?, ?>) call.argument("contact");
                ContactData contact;
                if (mapData != null) {
                    // キーが文字列のエントリだけを使う
                    ArrayList list = new ArrayList<>();
                    for (Map.Entry<?, ?> entry : mapData.entrySet()) {
                        Object key = entry.getKey();
                        // Entries with non-String keys are dropped, so a map holding "name" and
                        // the key 1 reaches contactFromMap with only "name".
                        if (key instanceof String) {
                            list.add(new Pair((String) key, entry.getValue()));
                        }
                    }
                    contact = ContactsLegacyHelper.contactFromMap(MapsKt.toMap(list));
                } else {
                    contact = null;
                }

                // ACTION_INSERT with the Contacts content type opens a new-contact editor, and the
                // rows gathered below prefill it.
                var addIntent = new Intent(Intent.ACTION_INSERT);
                addIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                if (contact != null) {
                    // Each ContentValues is one data row tagged with its MIMETYPE. The order of
                    // the loops below is the order of rows in the extra.
                    var data = new java.util.ArrayList<ContentValues>();

                    var name = contact.name;
                    // A name yields at most one StructuredName row holding every name part,
                    // phonetic ones included.
                    if (name != null) {
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                name.prefix);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                name.givenName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                name.middleName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                name.familyName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                name.suffix);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName
                                        .PHONETIC_GIVEN_NAME,
                                name.phoneticGivenName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName
                                        .PHONETIC_MIDDLE_NAME,
                                name.phoneticMiddleName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredName
                                        .PHONETIC_FAMILY_NAME,
                                name.phoneticFamilyName);
                        // MIMETYPE 以外に値がある場合のみ追加する
                        if (values.size() > 1) data.add(values);
                    }

                    for (var item : contact.phones) {
                        // resolve turns the type code and label into a pair. The casts below
                        // expect a Number first (the numeric type) and a String second (the
                        // label).
                        var pair =
                                PhoneTypes.INSTANCE.resolve(
                                        item.type.code, item.type.label);
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        // Unlike websites, IMs and notes, phones are not filtered for empty
                        // values, so every phone entry becomes a row; emails and relations behave
                        // the same way.
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.value);
                        // The last argument differs by kind: phones, emails and relations pass their
                        // custom type, while addresses and websites pass null.
                        ContactsHelper.putTypeAndLabel(
                                values,
                                ((Number) pair.first).intValue(),
                                (String) pair.second,
                                ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                        data.add(values);
                    }

                    for (var item : contact.emails) {
                        var pair =
                                EmailTypes.INSTANCE.resolve(
                                        item.type.code, item.type.label);
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, item.value);
                        ContactsHelper.putTypeAndLabel(
                                values,
                                ((Number) pair.first).intValue(),
                                (String) pair.second,
                                ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                        data.add(values);
                    }

                    for (var address : contact.addresses) {
                        // いずれかの項目が空白でない住所だけを追加する
                        boolean hasValue =
                                (address.formatted != null && !StringsKt.isBlank(address.formatted))
                                        || (address.street != null && !StringsKt.isBlank(address.street))
                                        || (address.poBox != null && !StringsKt.isBlank(address.poBox))
                                        || (address.neighborhood != null && !StringsKt.isBlank(address.neighborhood))
                                        || (address.city != null && !StringsKt.isBlank(address.city))
                                        || (address.region != null && !StringsKt.isBlank(address.region))
                                        || (address.postalCode != null && !StringsKt.isBlank(address.postalCode))
                                        || (address.country != null && !StringsKt.isBlank(address.country));
                        if (!hasValue) continue;

                        var pair =
                                AddressTypes.INSTANCE.resolve(
                                        address.type.code, address.type.label);
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                address.formatted);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                address.street);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                                address.poBox);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                                address.neighborhood);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                address.city);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                address.region);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                address.postalCode);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                address.country);
                        ContactsHelper.putTypeAndLabel(
                                values,
                                ((Number) pair.first).intValue(),
                                (String) pair.second,
                                null);
                        data.add(values);
                    }

                    for (var org : contact.organizations) {
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                org.company);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.TITLE,
                                org.title);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                                org.department);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME,
                                org.phoneticName);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
                                org.jobDescription);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.SYMBOL,
                                org.symbol);
                        ContactsHelper.putOptional(
                                values,
                                ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION,
                                org.officeLocation);
                        // Same test as for names: a row holding only MIMETYPE means no
                        // organization part was written, so it is left out.
                        if (values.size() > 1) data.add(values);
                    }

                    for (var website : contact.websites) {
                        // Only empty URLs are skipped. A whitespace URL such as " " has length 1
                        // and is still added.
                        if (website.url.length() <= 0) continue;
                        var pair =
                                WebsiteTypes.INSTANCE.resolve(
                                        website.type.code, website.type.label);
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Website.URL, website.url);
                        ContactsHelper.putTypeAndLabel(
                                values,
                                ((Number) pair.first).intValue(),
                                (String) pair.second,
                                null);
                        data.add(values);
                    }

                    for (var im : contact.ims) {
                        if (im.address.length() <= 0) continue;
                        var pair =
                                ImTypes.INSTANCE.resolve(
                                        im.type.code, im.type.label);
                        // IMs store the resolved number as PROTOCOL and the label as
                        // CUSTOM_PROTOCOL, written directly instead of through putTypeAndLabel.
                        int protocol = ((Number) pair.first).intValue();
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Im.DATA, im.address);
                        values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, Integer.valueOf(protocol));
                        values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, (String) pair.second);
                        data.add(values);
                    }

                    for (var event : contact.events) {
                        // Month and day are zero-padded to two digits and the year to four. Year
                        // 1990, month 3, day 7 gives "1990-03-07"; with no year it gives
                        // "--03-07".
                        int day = event.day;
                        int month = event.month;
                        // 年が無い日付は "--MM-dd" 形式で保存する
                        String date =
                                event.year != null
                                        ? String.format(
                                                "%04d-%02d-%02d", event.year, month, day)
                                        : String.format("--%02d-%02d", month, day);
                        var pair =
                                EventTypes.INSTANCE.resolve(
                                        event.type.code, event.type.label);
                        int protocol = ((Number) pair.first).intValue();
                        String label = (String) pair.second;
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Event.START_DATE, date);
                        values.put(ContactsContract.CommonDataKinds.Event.TYPE, Integer.valueOf(protocol));
                        // 0 is TYPE_CUSTOM in ContactsContract, so a label is written only for
                        // custom events with a non-empty label. Other types store only TYPE.
                        if (protocol == 0 && label.length() > 0) {
                            values.put(ContactsContract.CommonDataKinds.Event.LABEL, label);
                        }
                        data.add(values);
                    }

                    for (var rel : contact.relations) {
                        var pair =
                                RelationTypes.INSTANCE.resolve(
                                        rel.type.code, rel.type.label);
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Relation.NAME, rel.name);
                        ContactsHelper.putTypeAndLabel(
                                values,
                                ((Number) pair.first).intValue(),
                                (String) pair.second,
                                ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM);
                        data.add(values);
                    }

                    // Notes with empty text are filtered out first, and each remaining note
                    // becomes its own Note row.
                    for (var note : contact.notes.stream()
                            .filter(n -> n.text.length() > 0)
                            .toList()) {
                        var values = new ContentValues();
                        values.put(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Note.NOTE, note.text);
                        data.add(values);
                    }

                    // The rows travel under "data", the key ContactsContract.Intents.Insert.DATA
                    // uses. When nothing qualified, the extra is left off and the editor opens
                    // empty.
                    if (!data.isEmpty()) {
                        addIntent.putParcelableArrayListExtra("data", data);
                    }
                }

                // activityHolder is read as a WeakRef whose activity may already be gone. The
                // callback is stored only once a live activity is found, so the error path leaves
                // pendingCallback unchanged.
                if (activityHolder != null) {
                    HostActivity activity = ((WeakRef) activityHolder).activity;
                    if (activity != null) {
                        pendingCallback = callback;
                        // The launch is posted to the handler, not run inline. The reply later
                        // arrives through ActivityResultDispatcher, not from this method.
                        handler.post(new TaskRunnable(activity, addIntent, this, 11));
                        return;
                    }
                }
                replyError(callback, "No activity available");
                break;
            case 1:
                Object contactIdObj = call.argument("contactId");
                Objects.requireNonNull(contactIdObj);
                String contactId = (String) contactIdObj;
                Number parsed = StringsKt.toLongOrNull(contactId);
                if (parsed != null) {
                    long id = parsed.longValue();
                    var lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    if (lookupUri != null) {
                        if (activityHolder != null) {
                            HostActivity activity = ((WeakRef) activityHolder).activity;
                            if (activity != null) {
                                pendingCallback = callback;
                                handler.post(new TaskRunnable(activity, lookupUri, this, 12));
                                return;
                            }
                        }
                        replyError(callback, "No activity available");
                        // Leaving the switch here keeps the "Invalid contactId" reply below from
                        // also being sent.
                        break;
                    }
                }
                replyError(callback, "Invalid contactId");
                break;
            default:
                if (activityHolder != null) {
                    HostActivity activity = ((WeakRef) activityHolder).activity;
                    if (activity != null) {
                        // "type" is read only after a live activity is found, so a missing
                        // activity yields the error reply even when "type" is absent.
                        // ContactTypeTask receives the whole call as well as the type string.
                        Object typeObj = call.argument("type");
                        Objects.requireNonNull(typeObj);
                        String type = (String) typeObj;
                        pendingCallback = callback;
                        handler.post(
                                new ContactTypeTask(activity, this, type, call, 6));
                        return;
                    }
                }
                replyError(callback, "No activity available");
                break;
        }
    }
}
