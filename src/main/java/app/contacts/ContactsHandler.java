/*
 * Serves method-channel calls against the Android contacts provider, contact groups, the
 * blocked-number list, device accounts and ringtones. Each instance is built for one operation
 * number, and dispatch switches on it, either answering inline or handing the call to a private
 * helper. Most paths answer through replySuccess or replyError, while settings screens are handed
 * to a posted runnable together with the reply. Provider writes are mostly cut into applyBatch
 * calls of at most 200 operations, and ID-list deletes and reloads into windows of 900 IDs. Bulk
 * creation and bulk update share mutable BatchHolder lists and a CancelFlag with the static flush
 * helpers, which clear the lists after each flush and set the flag once an error reply has gone
 * out.
 */
package app.contacts;

import account.AccountKey;

import batch.BatchApplier;

import builder.ContactBuilder;

import channel.Reply;

import channel.MethodCall;

import collections.CollectionsKt;
import collections.EmptyList;
import collections.EmptyMap;
import collections.EmptySet;
import collections.IterablesKt;
import collections.MapsKt;

import core.ActivityHost;
import core.CursorUtils;

import data.ContactPhoto;
import data.PhoneBlockEntry;

import functions.JoinTransform;

import group.GroupData;

import helpers.ContactsHelper;
import helpers.ContactsLegacyHelper;

import model.ContactData;
import model.ContactMetadata;

import mutable.ArrayListBuilder;
import mutable.ContactPropertyFilter;

import strings.StringUtils;
import strings.StringsKt;

import query.ContactFieldLoader;
import query.ContactProperties;
import query.ContactQueries;
import query.RawContactBatchLoader;

import refs.BatchHolder;
import refs.CancelFlag;

import streams.CloseableUtils;

import suppliers.AccountSupplier;

import transforms.GroupJoinTransform;

import tuple.Pair;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The context, handler, replySuccess and replyError used throughout are inherited from
 * ActivityHost; the static flush helpers reach replyError through the handler instance passed in
 * to them.
 */
public final class ContactsHandler extends ActivityHost {

    /** Selects which method-channel call this instance handles in {@link #dispatch}. */
    public final int operation;

    /**
     * The operation number is final, so one handler object always runs the same branch of dispatch
     * for its whole lifetime.
     */
    public ContactsHandler(Context context, ExecutorService executor, int operation) {
        super(context, executor);
        this.operation = operation;
    }

    /** Update an existing contact. */
    private final void updateContact(MethodCall call, Reply reply) throws OperationApplicationException, RemoteException, IOException {
        // Every throwable from the body, checked or not, is rethrown unchanged through
        // sneakyThrow, so callers of dispatch see the provider's own exception types.
        try {
            Object contactArgument = call.argument("contact");
            Objects.requireNonNull(contactArgument);
            // The contact argument is required; a missing map fails with a NullPointerException
            // before any provider access.
            ContactData contact = ContactsLegacyHelper.contactFromMap((Map) contactArgument);
            String contactId = contact.id;
            // A missing ID is answered with an error reply and nothing is written. Missing
            // metadata or an empty property set, by contrast, throws an IllegalStateException.
            if (contactId == null) {
                replyError(reply, "Contact ID is required for update");
                return;
            }
            ContactMetadata metadata = contact.metadata;
            if (metadata == null) {
                throw new IllegalStateException("Contact must have metadata. Contact must be fetched using getContact() or getAllContacts() before updating.");
            }
            // The same property set is used to re-read the stored contact and is passed on to
            // buildUpdateOperations, so both sides of the comparison cover the same fields.
            Set contactProperties = metadata.properties;
            if (contactProperties.isEmpty()) {
                throw new IllegalStateException("Contact metadata contains no properties. Contact must be fetched with at least one property before updating.");
            }
            ContentResolver contentResolver = context.getContentResolver();
            Objects.requireNonNull(contentResolver);
            // No account key is passed here, whereas addContactsToGroup passes the group's account
            // to get only raw contacts of that account; an empty result ends the call with an
            // error reply.
            List rawContactIds = ContactsLegacyHelper.getRawContactIds(null, contentResolver, contactId);
            if (rawContactIds.isEmpty()) {
                replyError(reply, "No raw contacts found for contact: ".concat(contactId));
                return;
            }
            // The stored contact is loaded with the caller's properties, no account filter, the
            // raw contact IDs just found and lookup off; a null result ends the call with an error
            // reply.
            ContactData existing = ContactQueries.getContact(contentResolver, contactId, contactProperties, null, rawContactIds, false);
            if (existing == null) {
                replyError(reply, "Contact not found: ".concat(contactId));
                return;
            }
            // The raw contact chosen here is the one handed to buildUpdateOperations and the one
            // whose display photo is written below.
            long primaryRawContactId = ContactsLegacyHelper.resolveRawContactId(contentResolver, existing, contactId,
                    rawContactIds, new AccountSupplier(contentResolver, 2));
            ArrayList operations = ContactsHelper.buildUpdateOperations(contentResolver, existing, contact,
                    contactProperties, primaryRawContactId);
            // An empty operation list means no data rows change; the photo step below still runs
            // either way.
            if (!operations.isEmpty()) {
                // applyBatch is called with at most 200 operations at a time
                for (List batch : (ArrayList<List>) CollectionsKt.windowed(operations, 200, 200)) {
                    // Each window is copied into a new ArrayList because applyBatch takes an
                    // ArrayList rather than any List.
                    contentResolver.applyBatch("com.android.contacts", new ArrayList<>(batch));
                }
            }

            // Update photo: prefer the full-size image, fall back to the thumbnail
            ContactPhoto photo = contact.photo;
            byte[] updatedPhotoBytes;
            // Traced through: a photo with fullSize set yields fullSize; a photo with only a
            // thumbnail yields the thumbnail; no photo object yields null. The assignment inside
            // the condition is what sets updatedPhotoBytes when fullSize is non-null.
            if (photo == null || (updatedPhotoBytes = photo.fullSize) == null) {
                if (photo != null) {
                    updatedPhotoBytes = photo.thumbnail;
                } else {
                    updatedPhotoBytes = null;
                }
            }
            if (updatedPhotoBytes != null) {
                // The bytes go to the chosen raw contact's display_photo path opened read-write; a
                // null descriptor skips the write without an error.
                AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(Uri.withAppendedPath(
                        ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, primaryRawContactId),
                        "display_photo"), "rw");
                if (descriptor != null) {
                    // If writing fails, the stream and then the descriptor are closed while the
                    // error propagates and the original error is rethrown; on success they are
                    // closed in the same order, stream first.
                    try {
                        FileOutputStream stream = descriptor.createOutputStream();
                        try {
                            stream.write(updatedPhotoBytes);
                        } catch (Throwable writeError) {
                            CloseableUtils.closeFinally(stream, writeError);
                            throw writeError;
                        }
                        stream.close();
                    } catch (Throwable error) {
                        CloseableUtils.closeFinally(descriptor, error);
                        throw error;
                    }
                    descriptor.close();
                }
            } else {
                // An update without any photo bytes clears an existing photo, so a caller that
                // wants to keep the photo must send it back. The removal is keyed by the numeric
                // contact ID and covers every raw contact found above; Long.parseLong throws on a
                // non-numeric ID.
                ContactPhoto existingPhoto = existing.photo;
                if ((existingPhoto != null ? existingPhoto.thumbnail : null) != null
                        || (existingPhoto != null ? existingPhoto.fullSize : null) != null) {
                    ContactsLegacyHelper.removePhoto(contentResolver, Long.parseLong(contactId), rawContactIds);
                }
            }
            replySuccess(reply, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Add contacts to a group. */
    private final void addContactsToGroup(MethodCall call, Reply reply) throws RemoteException, IOException {
        // groupId and contactIds are both required; entries of contactIds that are not strings are
        // dropped without notice.
        Object groupIdArgument = call.argument("groupId");
        Objects.requireNonNull(groupIdArgument);
        String groupId = (String) groupIdArgument;
        Object contactIdsArgument = call.argument("contactIds");
        Objects.requireNonNull(contactIdsArgument);
        Iterable contactIdsIterable = (Iterable) contactIdsArgument;
        List<String> contactIds = new ArrayList<>();
        for (Object item : contactIdsIterable) {
            String contactId = item instanceof String ? (String) item : null;
            if (contactId != null) {
                contactIds.add(contactId);
            }
        }
        ContentResolver contentResolver = context.getContentResolver();

        // With no usable contact IDs, nothing is queried or written and the call still succeeds.
        if (!contactIds.isEmpty()) {
            // The group is read without a contact count; its account decides which raw contacts
            // may join it, and a missing group or a group without an account throws.
            GroupData groupData = ContactsLegacyHelper.getGroup(contentResolver, groupId, false);
            if (groupData == null) {
                throw new IllegalStateException("Group not found: ".concat(groupId));
            }

            AccountKey groupAccountKey = groupData.account;
            if (groupAccountKey == null) {
                throw new IllegalStateException("Group has no account: ".concat(groupId));
            }

            List<ContentProviderOperation> operations = new ArrayList<>();
            for (String contactId : contactIds) {
                // Only raw contacts under the group's account are returned; one contact with none
                // there fails the whole call before anything is written, since the operations are
                // only applied after this loop ends.
                List rawContactIds = ContactsLegacyHelper.getRawContactIds(groupAccountKey, contentResolver, contactId);
                if (rawContactIds.isEmpty()) {
                    throw new IllegalStateException(
                        "No raw contacts found for contact: " + contactId +
                        " matching group account: " + groupAccountKey.type + "/" + groupAccountKey.name
                    );
                }

                // One membership row is inserted per raw contact, so a contact made of two raw
                // contacts in that account gets two rows. The group ID is stored as given in
                // GROUP_ROW_ID, and withYieldAllowed marks each insert as a point where the
                // provider may yield during a long batch.
                for (Number rawContactId : (List<Number>) rawContactIds) {
                    long rawContactIdValue = rawContactId.longValue();
                    ContentProviderOperation groupOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactIdValue)
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                        )
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                        .withYieldAllowed(true)
                        .build();
                    operations.add(groupOp);
                }
            }

            // Windows are applied one after another, so a failure in a later window leaves earlier
            // windows committed; OperationApplicationException is wrapped in an
            // IllegalStateException carrying the provider's message.
            try {
                if (!operations.isEmpty()) {
                    for (List batch : (ArrayList<List>) CollectionsKt.windowed(operations, 200, 200)) {
                        contentResolver.applyBatch("com.android.contacts", new ArrayList<>(batch));
                    }
                }
            } catch (OperationApplicationException e) {
                throw new IllegalStateException(StringUtils.concat("Failed to add contacts to group: ", e.getMessage()), e);
            }
        }

        replySuccess(reply, null);
    }

    /** Create a group, in the given account or the default one. */
    private final void createGroup(MethodCall call, Reply reply) {
        // name is required; account is optional and used only when both its name and type are
        // non-empty strings, otherwise the default account is looked up.
        Object nameArgument = call.argument("name");
        Objects.requireNonNull(nameArgument);
        String name = (String) nameArgument;
        Map<String, Object> accountMap = (Map<String, Object>) call.argument("account");
        GroupData groupData = null;
        String accName = accountMap != null && accountMap.get("name") instanceof String
                ? (String) accountMap.get("name")
                : null;
        String accType = accountMap != null && accountMap.get("type") instanceof String
                ? (String) accountMap.get("type")
                : null;
        AccountKey groupAccountKey = null;
        if (accName != null && accName.length() != 0 && accType != null && accType.length() != 0) {
            groupAccountKey = new AccountKey(accType, accName);
        }
        // getDefaultAccount may give null as well; the group is then inserted with no account
        // columns at all.
        if (groupAccountKey == null) {
            ContentResolver contentResolver = context.getContentResolver();
            groupAccountKey = ContactsLegacyHelper.getDefaultAccount(contentResolver);
        }
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, name);
        // GROUP_VISIBLE is set to 1 so the new group passes the group_visible = 1 filter that both
        // group listings in this class apply.
        values.put(Groups.GROUP_VISIBLE, Integer.valueOf(1));
        if (groupAccountKey != null) {
            values.put(Groups.ACCOUNT_TYPE, groupAccountKey.type);
            values.put(Groups.ACCOUNT_NAME, groupAccountKey.name);
        }
        Uri groupUri = context.getContentResolver().insert(Groups.CONTENT_URI, values);
        // Either failure sends an error reply and leaves groupData null, so the success reply
        // below is skipped and only one reply is sent.
        if (groupUri == null) {
            replyError(reply, "Failed to create group");
        } else {
            // The inserted row's URI ends in its new row ID, so a URI ending in /42 yields the
            // group ID "42".
            String groupId = groupUri.getLastPathSegment();
            if (groupId == null) {
                replyError(reply, "Failed to get group ID");
            } else {
                // The new group is reported with a contact count of 0 without a count query.
                groupData = new GroupData(groupId, name, groupAccountKey, 0);
            }
        }
        if (groupData != null) {
            replySuccess(reply, groupData.toMap());
        }
    }

    /** Get groups for specified accounts, optionally with contact count per group. */
    private final void getGroupsForAccounts(MethodCall call, Reply reply) throws IOException {
        // Parse accounts from call arguments
        List<Map<String, Object>> accountMaps;
        // accounts is optional and entries that are not maps are dropped; an absent list leaves
        // accountMaps null, which skips account filtering below.
        List accountsList = (List) call.argument("accounts");
        if (accountsList != null) {
            List<Map<String, Object>> accounts = new ArrayList<>();
            for (Object item : accountsList) {
                Map<String, Object> account = item instanceof Map ? (Map<String, Object>) item : null;
                if (account != null) {
                    accounts.add(account);
                }
            }
            accountMaps = accounts;
        } else {
            accountMaps = null;
        }

        List<AccountKey> accountKeys = null;
        if (accountMaps != null) {
            accountKeys = new ArrayList<>();
            for (Map<String, Object> account : accountMaps) {
                String accName = account != null && account.get("name") instanceof String
                        ? (String) account.get("name")
                        : null;
                String accType = account != null && account.get("type") instanceof String
                        ? (String) account.get("type")
                        : null;
                AccountKey accountKey = null;
                // Entries lacking a non-empty name or type are skipped, so a list holding only
                // such entries also ends with no account filter and groups of every account are
                // returned.
                if (accName != null && accName.length() != 0 && accType != null && accType.length() != 0) {
                    accountKey = new AccountKey(accType, accName);
                }
                if (accountKey != null) {
                    accountKeys.add(accountKey);
                }
            }
        }

        boolean withContactCount = ContactsLegacyHelper.booleanArgument(call, "withContactCount", false);
        ContentResolver contentResolver = context.getContentResolver();

        // Build selection for account filtering
        List<String> selectionParts = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();

        // Worked example with two accounts A and B: the account part becomes ((account_type = ?
        // AND account_name = ?) OR (account_type = ? AND account_name = ?)) and selectionArgs is
        // [A.type, A.name, B.type, B.name]; the placeholder loop and the argument loop must walk
        // accountKeys in the same order.
        if (accountKeys != null && !accountKeys.isEmpty()) {
            List<String> accountSelections = new ArrayList<>(IterablesKt.collectionSizeOrDefault(accountKeys));
            for (AccountKey accountKey : accountKeys) {
                accountSelections.add(
                        "(" + Groups.ACCOUNT_TYPE + " = ? AND " + Groups.ACCOUNT_NAME + " = ?)");
            }
            String accountSelection = "("
                    + CollectionsKt.joinToString(accountSelections, " OR ", null, null, null, 62)
                    + ")";
            selectionParts.add(accountSelection);

            for (AccountKey accountKey : accountKeys) {
                selectionArgs.add(accountKey.type);
                selectionArgs.add(accountKey.name);
            }
        }

        // Add standard filters
        selectionParts.add(Groups.AUTO_ADD + " = 0");
        // These fixed conditions drop auto-add groups, the favorites group, deleted rows and
        // hidden groups; getGroupsForContact writes the same four conditions literally, so a
        // change belongs in both places.
        selectionParts.add(Groups.FAVORITES + " = 0");
        selectionParts.add(Groups.DELETED + " = 0");
        selectionParts.add(Groups.GROUP_VISIBLE + " = 1");

        String selection = CollectionsKt.joinToString(selectionParts, " AND ", null, null, null, 62);
        // With no account filter there are no placeholders, and null is passed instead of an empty
        // array.
        String[] selArgs =
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);

        // Rows come back sorted by title, and the reply list keeps that order.
        Cursor cursor = contentResolver.query(
                Groups.CONTENT_URI,
                new String[] {
                    Groups._ID,
                    Groups.TITLE,
                    Groups.ACCOUNT_TYPE,
                    Groups.ACCOUNT_NAME
                },
                selection,
                selArgs,
                Groups.TITLE);

        // groups starts as the shared empty list and is replaced only when the cursor exists and
        // has rows, so a null cursor also gives an empty reply.
        Iterable groups = EmptyList.INSTANCE;
        Iterable loadedGroups = null;
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    loadedGroups = groups;
                } else {
                    ArrayListBuilder groupsList = ContactsHelper.newListBuilder();
                    do {
                        String id = CursorUtils.getString(cursor, Groups._ID);
                        // A null _id or title becomes an empty string, but the account is kept
                        // only when both type and name are non-null, otherwise it is null.
                        if (id == null) id = "";
                        String title = CursorUtils.getString(cursor, Groups.TITLE);
                        if (title == null) title = "";
                        String accType = CursorUtils.getString(cursor, Groups.ACCOUNT_TYPE);
                        String accName = CursorUtils.getString(cursor, Groups.ACCOUNT_NAME);
                        AccountKey accKey = (accType != null && accName != null) ? new AccountKey(accType, accName) : null;
                        // With withContactCount set, each group triggers its own count query, so
                        // cost grows with the number of groups; without it the count stays null
                        // rather than 0.
                        Integer contactCount = withContactCount
                                ? Integer.valueOf(ContactsLegacyHelper.getGroupContactCount(contentResolver, id)) : null;
                        groupsList.add(new GroupData(id, title, accKey, contactCount));
                    } while (cursor.moveToNext());
                    loadedGroups = ContactsHelper.build(groupsList);
                }
            } catch (Throwable e) {
                CloseableUtils.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        }
        if (loadedGroups != null) {
            groups = loadedGroups;
        }

        List<Object> result = new ArrayList<>(IterablesKt.collectionSizeOrDefault(groups));
        for (GroupData group : (Iterable<GroupData>) groups) {
            result.add(group.toMap());
        }
        replySuccess(reply, result);
    }

    /** Get groups that a contact belongs to. */
    private final void getGroupsForContact(MethodCall call, Reply reply) throws IOException {
        // contactId is required. Group memberships are data rows of the group_membership MIME
        // type, whose DATA1 column holds the group's row ID.
        Object contactIdArgument = call.argument("contactId");
        Objects.requireNonNull(contactIdArgument);
        String[] selectionArgs =
                new String[] {
                    (String) contactIdArgument,
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                };
        ContentResolver contentResolver = context.getContentResolver();

        String selection =
                ContactsContract.Data.CONTACT_ID
                        + " = ? AND "
                        + ContactsContract.Data.MIMETYPE
                        + " = ?";

        Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DATA1},
                selection,
                selectionArgs,
                null);

        List groups = EmptyList.INSTANCE;
        List loadedGroups = null;
        ArrayList filteredIds;
        if (cursor != null) {
            try {
                Iterable groupIds;
                if (!cursor.moveToFirst()) {
                    groupIds = groups;
                } else {
                    ArrayListBuilder groupIdBuilder = ContactsHelper.newListBuilder();
                    do {
                        String groupId = CursorUtils.getString(cursor, ContactsContract.Data.DATA1);
                        // Null DATA1 values become empty strings and are filtered out just below,
                        // so only non-empty group IDs reach the second query.
                        groupIdBuilder.add(groupId != null ? groupId : "");
                    } while (cursor.moveToNext());
                    groupIds = ContactsHelper.build(groupIdBuilder);
                }
                filteredIds = new ArrayList<>();
                for (Object id : groupIds) {
                    if (((String) id).length() > 0) {
                        filteredIds.add(id);
                    }
                }
            } catch (Throwable e) {
                CloseableUtils.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        } else {
            filteredIds = null;
        }
        // A null cursor and a cursor without rows both leave groupIdList empty, which skips the
        // second query and replies with an empty list.
        List groupIdList = filteredIds == null ? groups : filteredIds;

        if (!groupIdList.isEmpty()) {
            // The group IDs are bound as selection arguments inside _id IN (...), followed by the
            // same fixed filters as getGroupsForAccounts, so hidden, deleted, favorites and
            // auto-add groups are left out even when the contact is a member.
            String groupSelection = StringUtils.surround("_id IN (",
                    CollectionsKt.joinToString(groupIdList, ",", null, null, new GroupJoinTransform(1), 30),
                    ") AND auto_add = 0 AND favorites = 0 AND deleted = 0 AND group_visible = 1");
            String[] groupProjection =
                    new String[] {
                        Groups._ID,
                        Groups.TITLE,
                        Groups.ACCOUNT_TYPE,
                        Groups.ACCOUNT_NAME
                    };
            Cursor groupCursor = contentResolver.query(
                    Groups.CONTENT_URI,
                    groupProjection,
                    groupSelection,
                    (String[]) groupIdList.toArray(new String[0]),
                    Groups.TITLE);
            if (groupCursor != null) {
                try {
                    if (!groupCursor.moveToFirst()) {
                        loadedGroups = groups;
                    } else {
                        ArrayListBuilder groupsBuilder = ContactsHelper.newListBuilder();
                        do {
                            String id = CursorUtils.getString(groupCursor, Groups._ID);
                            if (id == null) id = "";
                            String title = CursorUtils.getString(groupCursor, Groups.TITLE);
                            if (title == null) title = "";
                            String accType = CursorUtils.getString(groupCursor, Groups.ACCOUNT_TYPE);
                            String accName = CursorUtils.getString(groupCursor, Groups.ACCOUNT_NAME);
                            AccountKey accKey = (accType != null && accName != null) ? new AccountKey(accType, accName) : null;
                            // Contact counts are never loaded here; each group's count is null.
                            groupsBuilder.add(new GroupData(id, title, accKey, null));
                        } while (groupCursor.moveToNext());
                        loadedGroups = ContactsHelper.build(groupsBuilder);
                    }
                } catch (Throwable e) {
                    CloseableUtils.closeFinally(groupCursor, e);
                    throw e;
                }
                groupCursor.close();
            }
            if (loadedGroups != null) {
                groups = loadedGroups;
            }
        }

        List<Object> result = new ArrayList<>(IterablesKt.collectionSizeOrDefault(groups));
        for (Object group : groups) {
            result.add(((GroupData) group).toMap());
        }
        replySuccess(reply, result);
    }

    /** Remove contacts from a group. */
    private final void removeContactsFromGroup(MethodCall call, Reply reply) {
        // Both arguments are required; non-string contact IDs are dropped.
        Object groupIdArgument = call.argument("groupId");
        Objects.requireNonNull(groupIdArgument);
        String groupId = (String) groupIdArgument;
        Object contactIdsArgument = call.argument("contactIds");
        Objects.requireNonNull(contactIdsArgument);
        Iterable contactIdsIterable = (Iterable) contactIdsArgument;
        ArrayList contactIds = new ArrayList<>();
        for (Object item : contactIdsIterable) {
            String contactId = item instanceof String ? (String) item : null;
            if (contactId != null) {
                contactIds.add(contactId);
            }
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The delete targets group_membership data rows whose data1 equals the group ID and whose
        // contact_id is in the list, which removes the membership from all of that contact's raw
        // contacts at once.
        String placeholders = CollectionsKt.joinToString(contactIds, ",", null, null, new GroupJoinTransform(0), 30);
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String selection = StringUtils.surround("mimetype = ? AND data1 = ? AND contact_id IN (", placeholders, ")");
        String[] fixedArgs = {"vnd.android.cursor.item/group_membership", groupId};
        // Worked example with contacts 7 and 9: copyOf widens the two fixed values to a four-slot
        // array padded with nulls, arraycopy fills slots 2 and 3, giving [group_membership MIME
        // type, groupId, "7", "9"]. Because copyOf keeps the runtime type String[], the cast in
        // the delete call succeeds.
        Object[] idArgs = contactIds.toArray(new String[0]);
        int length = idArgs.length;
        // selection arguments: mimetype, group id, then one per contact id
        Object[] selectionArgs = Arrays.copyOf(fixedArgs, 2 + length);
        System.arraycopy(idArgs, 0, selectionArgs, 2, length);
        // The deleted-row count is not checked, so removing contacts that were not members still
        // succeeds.
        contentResolver.delete(uri, selection, (String[]) selectionArgs);
        replySuccess(reply, null);
    }

    /** Rename a group. */
    private final void renameGroup(MethodCall call, Reply reply) {
        Object groupIdArgument = call.argument("groupId");
        Objects.requireNonNull(groupIdArgument);
        String groupId = (String) groupIdArgument;
        Object nameArgument = call.argument("name");
        Objects.requireNonNull(nameArgument);
        String name = (String) nameArgument;
        // The group ID is appended as a path segment without parsing, unlike group deletion in
        // dispatch, which rejects non-numeric IDs first.
        Uri groupUri = Uri.withAppendedPath(Groups.CONTENT_URI, groupId);
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, name);
        // Zero updated rows is the only failure signal, covering both an unknown ID and an update
        // the provider refused.
        if (context.getContentResolver().update(groupUri, values, null, null) == 0) {
            replyError(reply, "Group not found or could not be updated");
            return;
        }
        replySuccess(reply, null);
    }

    /** Open this app's system settings page. */
    private final void openAppSettings(MethodCall call, Reply reply) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package name goes in as the scheme-specific part of a package URI, which selects
        // this app's details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Required to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch is posted to the host's handler instead of being started here; the runnable
        // is given the reply, and this method does not answer it itself.
        handler.post(new TaskRunnable(this, intent, reply, 13));
    }

    /** Read the device owner's profile contact. */
    private final void getProfile(MethodCall call, Reply reply) throws IOException {
        // properties is optional; without it ContactProperties.DEFAULT_PROPERTIES applies, unlike
        // the contact listings in dispatch, which fall back to an empty set.
        Iterable propertyArguments = (List) call.argument("properties");
        ArrayList propertyNames;
        if (propertyArguments != null) {
            propertyNames = new ArrayList<>();
            for (Object item : propertyArguments) {
                String property = item instanceof String ? (String) item : null;
                if (property != null) {
                    propertyNames.add(property);
                }
            }
        } else {
            propertyNames = null;
        }
        Set requestedProperties = propertyNames != null ? CollectionsKt.toSet(propertyNames) : ContactProperties.DEFAULT_PROPERTIES;
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = ContactsContract.Profile.CONTENT_URI;
        // The requested properties become a MIME-type filter, a data-row projection and a
        // contacts-table projection; when usesThumbnailOnly is true the thumbnail is loaded from
        // the row's photo_thumb_uri and the data-row query is skipped.
        ContactPropertyFilter mimeTypes = ContactProperties.mimeTypeFilter(requestedProperties);
        boolean thumbnailOnly = ContactQueries.usesThumbnailOnly(mimeTypes);
        ArrayListBuilder dataProjection = ContactProperties.dataProjection(requestedProperties);
        // The map is shared with loadDataRows and loadIdentifiers, which work on the builder
        // stored under the profile ID.
        LinkedHashMap builders = new LinkedHashMap<>();
        Cursor cursor = contentResolver.query(uri, ContactProperties.contactsProjection(requestedProperties, thumbnailOnly), null, null, null);
        String profileId;
        if (cursor != null) {
            try {
                // Only the first profile row is read; with no row or no cursor, profileId stays
                // null and the reply is null rather than an error.
                if (cursor.moveToFirst()) {
                    profileId = CursorUtils.getString(cursor, "_id");
                    // A null _id becomes an empty string, which is still treated as a found
                    // profile and used as the builder key.
                    if (profileId == null) {
                        profileId = "";
                    }
                    Object existing = builders.get(profileId);
                    if (existing == null) {
                        existing = new ContactBuilder(profileId);
                        builders.put(profileId, existing);
                    }
                    ContactBuilder builder = (ContactBuilder) existing;
                    CloseableUtils.readContactRow(cursor, requestedProperties, builder);
                    if (thumbnailOnly) {
                        ContactQueries.loadThumbnail(builder, contentResolver, CursorUtils.getString(cursor, "photo_thumb_uri"));
                    }
                } else {
                    profileId = null;
                }
            } catch (Throwable e) {
                CloseableUtils.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        } else {
            profileId = null;
        }
        ContactData profile;
        if (profileId != null) {
            if (!mimeTypes.entries.isEmpty() && !thumbnailOnly) {
                ContactQueries.loadDataRows(contentResolver, profileId, null, null, null, requestedProperties, dataProjection, mimeTypes, builders);
            }
            ContactBuilder builder = (ContactBuilder) builders.get(profileId);
            if (builder != null) {
                // Contact options and, when requested, identifiers are loaded after the data rows,
                // and then the builder produces the result for the requested properties.
                builder.options = ContactsLegacyHelper.loadContactOptions(contentResolver, profileId);
                if (requestedProperties.contains("identifiers")) {
                    ContactQueries.loadIdentifiers(contentResolver, ContactsHelper.listOf(profileId), builders);
                }
                profile = builder.build(requestedProperties, contentResolver);
            } else {
                profile = null;
            }
        } else {
            profile = null;
        }
        replySuccess(reply, profile != null ? profile.toMap() : null);
    }

    /** List the ringtones of the requested type. */
    private final void getRingtones(MethodCall call, Reply reply) throws IOException {
        // type is optional here and compared in lowercase; null or an unknown value lists
        // ringtones of every type.
        String typeArgument = (String) call.argument("type");
        String type = typeArgument != null ? typeArgument.toLowerCase(Locale.ROOT) : null;
        int ringtoneType = RingtoneManager.TYPE_ALL;
        if (type != null) {
            switch (type) {
                case "ringtone":
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    break;
                case "alarm":
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    break;
                case "notification":
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    break;
                default:
                    break;
            }
        }
        // Without withMetadata, the title and media path are not looked up and are passed as null.
        boolean withMetadata = ContactsLegacyHelper.booleanArgument(call, "withMetadata", false);
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);
        ArrayList ringtones = new ArrayList<>();
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // RingtoneManager cursor: column 0 is the ID, 1 the title, 2 the collection's
                    // URI, to which the ID is appended
                    Uri uri = ContentUris.withAppendedId(Uri.parse(cursor.getString(2)), cursor.getLong(0));
                    // Worked example: a row with ID 17 whose collection URI is X yields the entry
                    // URI X/17.
                    String title = withMetadata ? cursor.getString(1) : null;
                    String mediaPath = withMetadata ? ContactsHelper.getMediaPath(context, uri) : null;
                    ringtones.add(ContactsHelper.ringtoneToMap(context, uri, title, mediaPath, withMetadata));
                }
            } catch (Throwable e) {
                CloseableUtils.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        }
        replySuccess(reply, ringtones);
    }

    /** Get the default ringtone URI for the requested type. */
    private final void getDefaultRingtoneUri(MethodCall call, Reply reply) {
        Object typeArgument = call.argument("type");
        Objects.requireNonNull(typeArgument);
        // Unlike getRingtones, type is required here and a missing value throws; an unknown value
        // maps to TYPE_ALL, and a null default URI is replied as null.
        String type = ((String) typeArgument).toLowerCase(Locale.ROOT);
        int ringtoneType;
        switch (type) {
            case "ringtone":
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                break;
            case "alarm":
                ringtoneType = RingtoneManager.TYPE_ALARM;
                break;
            case "notification":
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                break;
            default:
                ringtoneType = RingtoneManager.TYPE_ALL;
                break;
        }
        Uri defaultUri = RingtoneManager.getDefaultUri(ringtoneType);
        replySuccess(reply, defaultUri != null ? defaultUri.toString() : null);
    }

    /** Apply pending operations with cancellation support (without photos). */
    public static final void applyBatchOperations(BatchHolder operations, CancelFlag cancelFlag, ContentResolver resolver,
            ContactsHandler handler, Reply reply) {
        // Does nothing when no operations are pending or an earlier step already failed, so a
        // cancelled batch is never applied.
        if (!((List) operations.value).isEmpty() && !cancelFlag.cancelled) {
            try {
                List pending = (List) operations.value;
                if (!pending.isEmpty()) {
                    for (List batch : (ArrayList<List>) CollectionsKt.windowed(pending, 200, 200)) {
                        resolver.applyBatch("com.android.contacts", new ArrayList<>(batch));
                    }
                }
            } catch (Exception e) {
                handler.replyError(reply, "Failed to apply batch: " + e.getMessage());
                cancelFlag.cancelled = true;
            }
            // The pending list is replaced even after a failure, so the next call starts from an
            // empty list.
            operations.value = new ArrayList<>();
        }
    }

    /**
     * Apply pending insert operations, then resolve contact IDs, apply contact-level operations,
     * write photos and collect the new contact IDs into results.
     */
    public static final void applyPhotoBatches(BatchHolder operations, CancelFlag cancelFlag, ContentResolver resolver,
            BatchHolder operationIndices, ContactsHandler handler, Reply reply, BatchHolder pendingContacts,
            BatchHolder pendingPhotos, ArrayList results) throws OperationApplicationException, RemoteException, IOException {
        // Every throwable from the body passes through sneakyThrow unchanged.
        try {
            // Runs only with pending operations and no earlier failure; otherwise the holders are
            // left as they are.
            if (!((List) operations.value).isEmpty() && !cancelFlag.cancelled) {
                Objects.requireNonNull(resolver);
                // The lookups below read these results by operation position, as recorded in
                // operationIndices.
                List batchResults = BatchApplier.applyAll(resolver, (List) operations.value);

                // Raw contact IDs from the results of each contact's first insert
                Iterable indices = (Iterable) operationIndices.value;
                ArrayList rawContactIds = new ArrayList<>(IterablesKt.collectionSizeOrDefault(indices));
                // operationIndices holds, per queued contact, the position of its first operation
                // in this batch, and that result's URI is parsed as the new raw contact ID.
                // Example: two contacts needing 5 and 8 operations were recorded at indices 0 and
                // 5.
                for (Number index : (Iterable<Number>) indices) {
                    Uri rawContactUri = ((ContentProviderResult) batchResults.get(index.intValue())).uri;
                    Objects.requireNonNull(rawContactUri);
                    rawContactIds.add(Long.valueOf(ContentUris.parseId(rawContactUri)));
                }

                // Batch lookup of contact IDs for all raw contacts
                int missingCount;
                Map rawToContactId;
                if (rawContactIds.isEmpty()) {
                    missingCount = 0;
                    rawToContactId = EmptyMap.INSTANCE;
                } else {
                    Uri uri = ContactsContract.RawContacts.CONTENT_URI;
                    String[] projection = {"_id", "contact_id"};
                    // One query maps all new raw contacts to their contact IDs; the raw IDs are
                    // passed as decimal strings in the same order as rawContactIds.
                    String selection = StringUtils.surround("_id IN (",
                            CollectionsKt.joinToString(rawContactIds, ",", null, null, new JoinTransform(1), 30), ")");
                    ArrayList idStrings = new ArrayList<>(IterablesKt.collectionSizeOrDefault(rawContactIds));
                    for (Number rawId : (ArrayList<Number>) rawContactIds) {
                        idStrings.add(String.valueOf(rawId.longValue()));
                    }
                    String[] selectionArgs = (String[]) idStrings.toArray(new String[0]);
                    missingCount = 0;
                    Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
                    rawToContactId = null;
                    if (cursor != null) {
                        try {
                            Iterable rows;
                            if (!cursor.moveToFirst()) {
                                rows = EmptyList.INSTANCE;
                            } else {
                                ArrayListBuilder rowBuilder = ContactsHelper.newListBuilder();
                                // Rows missing _id or contact_id become null and are dropped
                                // before the map is built, so such raw contacts count as missing
                                // below.
                                do {
                                    Long rawId = CursorUtils.getLong(cursor, "_id");
                                    Pair row;
                                    if (rawId != null) {
                                        long rawIdValue = rawId.longValue();
                                        Long contactId = CursorUtils.getLong(cursor, "contact_id");
                                        if (contactId != null) {
                                            long contactIdValue = contactId.longValue();
                                            row = new Pair(Long.valueOf(rawIdValue), Long.valueOf(contactIdValue));
                                        } else {
                                            row = null;
                                        }
                                    } else {
                                        row = null;
                                    }
                                    rowBuilder.add(row);
                                } while (cursor.moveToNext());
                                rows = ContactsHelper.build(rowBuilder);
                            }
                            rawToContactId = MapsKt.toMap(CollectionsKt.filterNotNull(rows));
                        } catch (Throwable e) {
                            CloseableUtils.closeFinally(cursor, e);
                            throw e;
                        }
                        cursor.close();
                    }
                    // A null cursor leaves the map empty, which the check below treats as every
                    // raw contact missing.
                    if (rawToContactId == null) {
                        rawToContactId = EmptyMap.INSTANCE;
                    }
                }

                // If any raw contact has no contact ID, the inner loop counts every missing one,
                // the error names that count and the flag stops the caller. Example: three raw IDs
                // with only one mapped gives "Failed to get contact IDs for 2 raw contact(s)". The
                // insert operations are already committed at this point.
                if (!rawContactIds.isEmpty()) {
                    for (Number rawId : (ArrayList<Number>) rawContactIds) {
                        if (!rawToContactId.containsKey(rawId.longValue())) {
                            if (!rawContactIds.isEmpty()) {
                                for (Number otherRawId : (ArrayList<Number>) rawContactIds) {
                                    if (!rawToContactId.containsKey(otherRawId.longValue()) && ++missingCount < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                            }
                            handler.replyError(reply, "Failed to get contact IDs for " + missingCount + " raw contact(s)");
                            cancelFlag.cancelled = true;
                            return;
                        }
                    }
                }

                // Contact-level operations for the new contacts
                ArrayList contactRawIdPairs = CollectionsKt.zip((Iterable) pendingContacts.value, rawContactIds);
                ArrayList contactOperations = new ArrayList<>();
                for (Pair pair : (ArrayList<Pair>) contactRawIdPairs) {
                    ContactData contact = (ContactData) pair.first;
                    Object contactId = rawToContactId.get(((Number) pair.second).longValue());
                    Objects.requireNonNull(contactId);
                    ContentProviderOperation op = ContactsHelper.buildContactOptionsOperation(((Number) contactId).longValue(), contact);
                    if (op != null) {
                        contactOperations.add(op);
                    }
                }
                if (!contactOperations.isEmpty()) {
                    for (List batch : (ArrayList<List>) CollectionsKt.windowed(contactOperations, 200, 200)) {
                        resolver.applyBatch("com.android.contacts", new ArrayList<>(batch));
                    }
                }

                // Write photos; each entry holds the contact's index in this batch and the image bytes
                for (Pair photoInfo : (Iterable<Pair>) pendingPhotos.value) {
                    // dataIndex is the contact's position in pendingContacts, which equals its
                    // position in rawContactIds. Example: a photo on the third queued contact
                    // carries index 2 and is written to the raw contact at rawContactIds[2].
                    int dataIndex = ((Number) photoInfo.first).intValue();
                    byte[] photoData = (byte[]) photoInfo.second;
                    long rawContactId = ((Number) rawContactIds.get(dataIndex)).longValue();
                    AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(Uri.withAppendedPath(
                            ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
                            "display_photo"), "rw");
                    if (descriptor != null) {
                        try {
                            FileOutputStream stream = descriptor.createOutputStream();
                            try {
                                stream.write(photoData);
                            } catch (Throwable writeError) {
                                CloseableUtils.closeFinally(stream, writeError);
                                throw writeError;
                            }
                            stream.close();
                        } catch (Throwable error) {
                            CloseableUtils.closeFinally(descriptor, error);
                            throw error;
                        }
                        descriptor.close();
                    }
                }

                // Build results
                ArrayList newResults = new ArrayList<>(IterablesKt.collectionSizeOrDefault(rawContactIds));
                // Contact IDs are appended in queue order as decimal strings, so across several
                // flushes results keeps the input order of the contacts.
                for (Number rawId : (ArrayList<Number>) rawContactIds) {
                    Object contactId = rawToContactId.get(rawId.longValue());
                    Objects.requireNonNull(contactId);
                    newResults.add(String.valueOf(((Number) contactId).longValue()));
                }
                results.addAll(newResults);

                // Clear batches (but not the results list)
                operations.value = new ArrayList<>();
                // All four holders are reset together after a successful flush; the stored indices
                // point into the current lists, so resetting only some would pair operations,
                // contacts and photos wrongly.
                operationIndices.value = new ArrayList<>();
                pendingPhotos.value = new ArrayList<>();
                pendingContacts.value = new ArrayList<>();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void dispatch(MethodCall call, Reply reply) throws OperationApplicationException, RemoteException, IOException {
        try {
            // Default property set for the contact listings when no properties argument is given;
            // case 15 replaces it with the first contact's recorded properties.
            Set properties = EmptySet.INSTANCE;
            switch (operation) {
                case 0:
                    {
                        // Accounts on the device
                        Account[] accounts = AccountManager.get(context).getAccounts();
                        // Each account AccountManager returns to this app becomes a type and name
                        // key in the reply.
                        ArrayList accountKeys = new ArrayList<>(accounts.length);
                        for (Account account : accounts) {
                            accountKeys.add(new AccountKey(account.type, account.name));
                        }
                        ArrayList result = new ArrayList<>(IterablesKt.collectionSizeOrDefault(accountKeys));
                        for (AccountKey accountKey : (ArrayList<AccountKey>) accountKeys) {
                            result.add(accountKey.toMap());
                        }
                        replySuccess(reply, result);
                        return;
                    }
                case 1:
                    {
                        ContentResolver contentResolver = context.getContentResolver();
                        AccountKey defaultAccount = ContactsLegacyHelper.getDefaultAccount(contentResolver);
                        // A missing default account is replied as null rather than as an error.
                        replySuccess(reply, defaultAccount != null ? defaultAccount.toMap() : null);
                        return;
                    }
                case 2:
                    // The set-default-account screen is only requested from API 33 on; older
                    // versions get an error reply.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        replyError(reply, "Only available on Android 13+ (API 33+)");
                    } else {
                        Intent setDefaultAccountIntent = new Intent("android.provider.action.SET_DEFAULT_ACCOUNT");
                        setDefaultAccountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // As with the other settings screens, the intent is posted to the handler
                        // together with the reply.
                        this.handler.post(new TaskRunnable(this, setDefaultAccountIntent, reply, 0));
                    }
                    return;
                case 3:
                    {
                        // Block numbers, storing the E.164 form when a country is known
                        Object numbersArgument = call.argument("numbers");
                        Objects.requireNonNull(numbersArgument);
                        // Non-string entries are dropped. Each number is inserted on its own, so a
                        // failure part way leaves the earlier numbers blocked.
                        Iterable iterable = (Iterable) numbersArgument;
                        ArrayList numbers = new ArrayList<>();
                        for (Object item : iterable) {
                            String number = item instanceof String ? (String) item : null;
                            if (number != null) {
                                numbers.add(number);
                            }
                        }
                        for (String number : (ArrayList<String>) numbers) {
                            // The telephony service is looked up per number; if the context
                            // returns anything other than a TelephonyManager, no country is known
                            // and only the number as given is stored.
                            Object systemService = context.getSystemService("phone");
                            TelephonyManager telephonyManager;
                            if (systemService instanceof TelephonyManager) {
                                telephonyManager = (TelephonyManager) systemService;
                            } else {
                                telephonyManager = null;
                            }
                            String countryIso;
                            String e164Number;
                            // The SIM country is tried first and the network country second (a
                            // device without a SIM gives an empty SIM country); with neither, only
                            // the number as given is stored.
                            if (telephonyManager == null || (countryIso = telephonyManager.getSimCountryIso()) == null
                                    || countryIso.isEmpty()) {
                                if (telephonyManager != null) {
                                    countryIso = telephonyManager.getNetworkCountryIso();
                                } else {
                                    countryIso = null;
                                }
                                if (countryIso == null) {
                                    e164Number = null;
                                } else {
                                    // TelephonyManager reports country codes in lowercase, so they
                                    // are uppercased before formatting. formatNumberToE164 returns
                                    // null when the number cannot be formatted for that country,
                                    // and then only original_number is written.
                                    e164Number = PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase(Locale.ROOT));
                                }
                            } else {
                                e164Number = PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase(Locale.ROOT));
                            }
                            ContentValues values = new ContentValues();
                            values.put("original_number", number);
                            if (e164Number != null) {
                                values.put("e164_number", e164Number);
                            }
                            context.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
                        }
                        replySuccess(reply, null);
                        return;
                    }
                case 4:
                    {
                        // List blocked numbers
                        ContentResolver contentResolver = context.getContentResolver();
                        Uri uri = BlockedNumberContract.BlockedNumbers.CONTENT_URI;
                        // Reads both stored forms of every blocked number, with no selection and
                        // no sort order.
                        Cursor cursor = contentResolver.query(uri, new String[]{"original_number", "e164_number"}, null,
                                null, null);
                        Iterable blockedNumbersList;
                        if (cursor != null) {
                            try {
                                Iterable rows;
                                if (!cursor.moveToFirst()) {
                                    rows = EmptyList.INSTANCE;
                                } else {
                                    ArrayListBuilder entries = ContactsHelper.newListBuilder();
                                    do {
                                        String originalNumber = CursorUtils.getString(cursor, "original_number");
                                        String e164Number = CursorUtils.getString(cursor, "e164_number");
                                        PhoneBlockEntry entry;
                                        // A row with neither number is skipped; a row with only an
                                        // E.164 number uses it as the original number as well.
                                        if (originalNumber == null && e164Number == null) {
                                            entry = null;
                                        } else {
                                            if (originalNumber == null) {
                                                if (e164Number == null) {
                                                    originalNumber = "";
                                                } else {
                                                    originalNumber = e164Number;
                                                }
                                            }
                                            entry = new PhoneBlockEntry(originalNumber, e164Number, null, 28);
                                        }
                                        entries.add(entry);
                                    } while (cursor.moveToNext());
                                    rows = ContactsHelper.build(entries);
                                }
                                blockedNumbersList = CollectionsKt.filterNotNull(rows);
                            } catch (Throwable e) {
                                CloseableUtils.closeFinally(cursor, e);
                                throw e;
                            }
                            cursor.close();
                        } else {
                            blockedNumbersList = null;
                        }
                        // A null cursor gives an empty list in the reply.
                        if (blockedNumbersList == null) {
                            blockedNumbersList = EmptyList.INSTANCE;
                        }
                        ArrayList result = new ArrayList<>(IterablesKt.collectionSizeOrDefault(blockedNumbersList));
                        for (PhoneBlockEntry entry : (Iterable<PhoneBlockEntry>) blockedNumbersList) {
                            result.add(entry.toMap());
                        }
                        replySuccess(reply, result);
                        return;
                    }
                case 5:
                    try {
                        // Any exception from the check is answered as false instead of an error
                        // reply.
                        replySuccess(reply, BlockedNumberContract.canCurrentUserBlockNumbers(context));
                    } catch (Exception e) {
                        replySuccess(reply, Boolean.FALSE);
                    }
                    return;
                case 6:
                    {
                        Object numberArgument = call.argument("number");
                        Objects.requireNonNull(numberArgument);
                        // number is required and is checked exactly as given.
                        replySuccess(reply, BlockedNumberContract.isBlocked(context, (String) numberArgument));
                        return;
                    }
                case 7:
                    {
                        // Opens the system default-apps settings screen, posted to the handler
                        // like the other screens.
                        Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.handler.post(new TaskRunnable(this, intent, reply, 1));
                        return;
                    }
                case 8:
                    {
                        // Unblock numbers
                        Object numbersArgument = call.argument("numbers");
                        Objects.requireNonNull(numbersArgument);
                        Iterable iterable = (Iterable) numbersArgument;
                        ArrayList numbers = new ArrayList<>();
                        for (Object item : iterable) {
                            String number = item instanceof String ? (String) item : null;
                            if (number != null) {
                                numbers.add(number);
                            }
                        }
                        // Each string is unblocked in turn; how many rows were removed is not
                        // reported.
                        for (String number : (ArrayList<String>) numbers) {
                            BlockedNumberContract.unblock(context, number);
                        }
                        replySuccess(reply, null);
                        return;
                    }
                case 9:
                    {
                        // Create multiple contacts, flushing whenever a batch would exceed 200 operations
                        Object contactsArgument = call.argument("contacts");
                        Objects.requireNonNull(contactsArgument);
                        // contacts is required, and all maps are converted before any write
                        // happens.
                        Iterable contactMaps = (List) contactsArgument;
                        ContentResolver contentResolver = context.getContentResolver();
                        ArrayList contactList = new ArrayList<>(IterablesKt.collectionSizeOrDefault(contactMaps));
                        for (Map map : (Iterable<Map>) contactMaps) {
                            contactList.add(ContactsLegacyHelper.contactFromMap(map));
                        }
                        Map accountMap = (Map) call.argument("account");
                        Object accountName = accountMap != null ? accountMap.get("name") : null;
                        String accName = accountName instanceof String ? (String) accountName : null;
                        Object accountType = accountMap != null ? accountMap.get("type") : null;
                        String accType = accountType instanceof String ? (String) accountType : null;
                        AccountKey accountKey;
                        // The account is used only when name and type are both non-empty;
                        // otherwise the default account is looked up once for all contacts in the
                        // call.
                        if (accName != null && accName.length() != 0 && accType != null && accType.length() != 0) {
                            accountKey = new AccountKey(accType, accName);
                        } else {
                            accountKey = null;
                        }
                        if (accountKey == null) {
                            Objects.requireNonNull(contentResolver);
                            accountKey = ContactsLegacyHelper.getDefaultAccount(contentResolver);
                        }
                        ArrayList results = new ArrayList<>();
                        JoinTransform lastGroupId = new JoinTransform(0);
                        // The four holders stay index-aligned: operations holds the pending
                        // provider operations, operationIndices each queued contact's first
                        // operation position, pendingContacts the contacts themselves and
                        // pendingPhotos pairs of contact index and image bytes.
                        BatchHolder operations = new BatchHolder();
                        operations.value = new ArrayList<>();
                        BatchHolder operationIndices = new BatchHolder();
                        operationIndices.value = new ArrayList<>();
                        BatchHolder pendingPhotos = new BatchHolder();
                        pendingPhotos.value = new ArrayList<>();
                        BatchHolder pendingContacts = new BatchHolder();
                        pendingContacts.value = new ArrayList<>();
                        // Set by the flush helper after it has sent an error reply; each check on
                        // it returns without replying again.
                        CancelFlag cancelFlag = new CancelFlag();
                        for (ContactData contact : (ArrayList<ContactData>) contactList) {
                            if (cancelFlag.cancelled) {
                                return;
                            }
                            // buildInsertOperations receives the current pending size as the
                            // position where this contact's operations will start.
                            int startIndex = ((List) operations.value).size();
                            ArrayList contactOperations = ContactsHelper.buildInsertOperations(contact, accountKey, startIndex,
                                    ((List) operations.value).size(), lastGroupId);
                            if (!((Collection) operations.value).isEmpty()) {
                                int pendingSize = ((List) operations.value).size();
                                // Worked example: 190 operations pending and a contact needing 15
                                // gives 205, over 200, so the pending batch is flushed and this
                                // contact's operations are rebuilt for the emptied list. When
                                // nothing is pending, a contact is queued whatever its size, so
                                // one contact above 200 operations is queued alone.
                                if (contactOperations.size() + pendingSize > 200) {
                                    applyPhotoBatches(operations, cancelFlag, contentResolver, operationIndices, this, reply,
                                            pendingContacts, pendingPhotos, results);
                                    if (cancelFlag.cancelled) {
                                        return;
                                    }
                                    // The operations built first were made for the old start
                                    // position, so they are rebuilt against the list that is now
                                    // empty.
                                    startIndex = ((List) operations.value).size();
                                    contactOperations = ContactsHelper.buildInsertOperations(contact, accountKey, startIndex,
                                            ((List) operations.value).size(), lastGroupId);
                                }
                            }
                            ((List) operationIndices.value).add(Integer.valueOf(startIndex));
                            ((List) operations.value).addAll(contactOperations);
                            ((List) pendingContacts.value).add(contact);
                            // Same photo preference as elsewhere: full-size bytes, else the
                            // thumbnail; contacts with neither add no photo entry.
                            ContactPhoto photo = contact.photo;
                            byte[] photoBytes;
                            if (photo == null || (photoBytes = photo.fullSize) == null) {
                                if (photo != null) {
                                    photoBytes = photo.thumbnail;
                                } else {
                                    photoBytes = null;
                                }
                            }
                            if (photoBytes != null) {
                                List photos = (List) pendingPhotos.value;
                                // The photo is keyed by this contact's position in
                                // pendingContacts, which the flush maps to its raw contact ID.
                                Integer contactIndex = ((List) pendingContacts.value).size() - 1;
                                photos.add(new Pair(contactIndex, photoBytes));
                            }
                        }
                        // Final flush for whatever remains; success replies with every new contact
                        // ID in input order, and an error reply from any flush suppresses it.
                        applyPhotoBatches(operations, cancelFlag, contentResolver, operationIndices, this, reply,
                                pendingContacts, pendingPhotos, results);
                        if (!cancelFlag.cancelled) {
                            replySuccess(reply, results);
                        }
                        return;
                    }
                case 10:
                    {
                        // Create a single contact
                        Object contactArgument = call.argument("contact");
                        Objects.requireNonNull(contactArgument);
                        ContactData contact = ContactsLegacyHelper.contactFromMap((Map) contactArgument);
                        Map accountMap = (Map) call.argument("account");
                        Object accountName = accountMap != null ? accountMap.get("name") : null;
                        String accName = accountName instanceof String ? (String) accountName : null;
                        Object accountType = accountMap != null ? accountMap.get("type") : null;
                        String accType = accountType instanceof String ? (String) accountType : null;
                        AccountKey accountKey;
                        if (accName != null && accName.length() != 0 && accType != null && accType.length() != 0) {
                            accountKey = new AccountKey(accType, accName);
                        } else {
                            accountKey = null;
                        }
                        if (accountKey == null) {
                            ContentResolver contentResolver = context.getContentResolver();
                            accountKey = ContactsLegacyHelper.getDefaultAccount(contentResolver);
                        }
                        String[] selectionArgs = new String[1];
                        // Start position 0 and no group state: this contact's operations form the
                        // whole batch, so the first result is its raw contact insert, and a null
                        // URI there throws.
                        ArrayList operations = ContactsHelper.buildInsertOperations(contact, accountKey, 0, 0, null);
                        ContentResolver contentResolver = context.getContentResolver();
                        Uri rawContactUri = ((ContentProviderResult) BatchApplier.applyAll(contentResolver, operations).get(0)).uri;
                        Objects.requireNonNull(rawContactUri);
                        long rawContactId = ContentUris.parseId(rawContactUri);
                        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
                        String[] projection = {"contact_id"};
                        selectionArgs[0] = String.valueOf(rawContactId);
                        // The new raw contact's contact ID is read back, since the options
                        // operation and the reply need the contact ID rather than the raw one.
                        Cursor cursor = contentResolver.query(uri, projection, "_id = ?", selectionArgs, null);
                        Long contactId;
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    contactId = CursorUtils.getLong(cursor, "contact_id");
                                } else {
                                    contactId = null;
                                }
                            } catch (Throwable e) {
                                CloseableUtils.closeFinally(cursor, e);
                                throw e;
                            }
                            cursor.close();
                        } else {
                            contactId = null;
                        }
                        if (contactId != null) {
                            long contactIdValue = contactId;
                            // Options are applied in a separate batch after the insert, because
                            // they need the contact ID that only exists once the raw contact is
                            // stored.
                            ContentProviderOperation op = ContactsHelper.buildContactOptionsOperation(contactIdValue, contact);
                            if (op != null) {
                                List singleOperation = ContactsHelper.listOf(op);
                                if (!singleOperation.isEmpty()) {
                                    for (List batch : (ArrayList<List>) CollectionsKt.windowed(singleOperation, 200, 200)) {
                                        contentResolver.applyBatch("com.android.contacts", new ArrayList<>(batch));
                                    }
                                }
                            }
                            ContactPhoto photo = contact.photo;
                            byte[] photoBytes;
                            if (photo == null || (photoBytes = photo.fullSize) == null) {
                                if (photo != null) {
                                    photoBytes = photo.thumbnail;
                                } else {
                                    photoBytes = null;
                                }
                            }
                            // The photo goes to the new raw contact's display_photo path,
                            // preferring full-size bytes over the thumbnail as in updateContact.
                            if (photoBytes != null) {
                                AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(Uri.withAppendedPath(
                                        ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
                                        "display_photo"), "rw");
                                if (descriptor != null) {
                                    try {
                                        FileOutputStream stream = descriptor.createOutputStream();
                                        try {
                                            stream.write(photoBytes);
                                        } catch (Throwable writeError) {
                                            CloseableUtils.closeFinally(stream, writeError);
                                            throw writeError;
                                        }
                                        stream.close();
                                    } catch (Throwable error) {
                                        CloseableUtils.closeFinally(descriptor, error);
                                        throw error;
                                    }
                                    descriptor.close();
                                }
                            }
                            // The reply is the contact ID as a decimal string.
                            replySuccess(reply, String.valueOf(contactIdValue));
                        } else {
                            replyError(reply, "Failed to get contact ID after creation");
                        }
                        return;
                    }
                case 11:
                    {
                        // Delete contacts, 900 IDs per delete statement
                        Object idsArgument = call.argument("ids");
                        Objects.requireNonNull(idsArgument);
                        Iterable idsList = (Iterable) idsArgument;
                        ArrayList ids = new ArrayList<>();
                        for (Object item : idsList) {
                            String id = item instanceof String ? (String) item : null;
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                        // An empty list, or one with no string entries, succeeds without touching
                        // the provider.
                        if (ids.isEmpty()) {
                            replySuccess(reply, null);
                        } else {
                            ContentResolver contentResolver = context.getContentResolver();
                            try {
                                if (!ids.isEmpty()) {
                                    // IDs go out in windows of 900, each one delete on raw
                                    // contacts by contact_id with one bound placeholder per ID,
                                    // which keeps the parameter count of each statement bounded.
                                    Iterator batchIterator = CollectionsKt.windowed(ids, 900, 900).iterator();
                                    while (batchIterator.hasNext()) {
                                        Collection batch = (List) batchIterator.next();
                                        String where = "contact_id IN ("
                                                + CollectionsKt.joinToString(batch, ",", null, null, new JoinTransform(2), 30) + ")";
                                        contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, where,
                                                (String[]) batch.toArray(new String[0]));
                                    }
                                }
                                replySuccess(reply, null);
                            } catch (Exception e) {
                                replyError(reply, "Failed to delete contacts: " + e.getMessage());
                            }
                        }
                        return;
                    }
                case 12:
                    {
                        Object idArgument = call.argument("id");
                        Objects.requireNonNull(idArgument);
                        String id = (String) idArgument;
                        // Deletes through the Contacts URI with the ID as a path segment; the
                        // deleted-row count is ignored, so an unknown ID still succeeds.
                        context.getContentResolver()
                                .delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id), null, null);
                        replySuccess(reply, null);
                        return;
                    }
                case 13:
                    {
                        // All contacts, optionally filtered and limited
                        Iterable propertyArguments = (List) call.argument("properties");
                        ArrayList propertyNames;
                        if (propertyArguments != null) {
                            propertyNames = new ArrayList<>();
                            for (Object item : propertyArguments) {
                                String property = item instanceof String ? (String) item : null;
                                if (property != null) {
                                    propertyNames.add(property);
                                }
                            }
                        } else {
                            propertyNames = null;
                        }
                        // Without a properties argument this falls back to the empty set from the
                        // top of dispatch.
                        Set requestedProperties = propertyNames != null ? CollectionsKt.toSet(propertyNames) : properties;
                        Map filter = (Map) call.argument("filter");
                        if (!(filter instanceof Map)) {
                            filter = null;
                        }
                        Map accountMap = (Map) call.argument("account");
                        Object accountName = accountMap != null ? accountMap.get("name") : null;
                        String accName = accountName instanceof String ? (String) accountName : null;
                        Object accountType = accountMap != null ? accountMap.get("type") : null;
                        String accType = accountType instanceof String ? (String) accountType : null;
                        // The account filter applies only when name and type are both non-empty;
                        // unlike creation, no default account is substituted, so no account means
                        // no account filter.
                        AccountKey accountKey = accName != null && accName.length() != 0 && accType != null && accType.length() != 0
                                ? new AccountKey(accType, accName) : null;
                        // limit is optional and a null value is passed through as is.
                        Integer limit = (Integer) call.argument("limit");
                        ContentResolver contentResolver = context.getContentResolver();
                        Iterable contacts = ContactQueries.getContacts(contentResolver, requestedProperties, filter, accountKey, limit);
                        ArrayList result = new ArrayList<>(IterablesKt.collectionSizeOrDefault(contacts));
                        for (ContactData contact : (Iterable<ContactData>) contacts) {
                            result.add(contact.toMap());
                        }
                        replySuccess(reply, result);
                        return;
                    }
                case 14:
                    {
                        // Single contact by ID
                        Object idArgument = call.argument("id");
                        Objects.requireNonNull(idArgument);
                        String contactId = (String) idArgument;
                        Iterable propertyArguments = (List) call.argument("properties");
                        ArrayList propertyNames;
                        if (propertyArguments != null) {
                            propertyNames = new ArrayList<>();
                            for (Object item : propertyArguments) {
                                String property = item instanceof String ? (String) item : null;
                                if (property != null) {
                                    propertyNames.add(property);
                                }
                            }
                        } else {
                            propertyNames = null;
                        }
                        // Without a properties argument this also falls back to the empty set from
                        // the top of dispatch.
                        Set requestedProperties = propertyNames != null ? CollectionsKt.toSet(propertyNames) : properties;
                        Map accountMap = (Map) call.argument("account");
                        Object accountName = accountMap != null ? accountMap.get("name") : null;
                        String accName = accountName instanceof String ? (String) accountName : null;
                        Object accountType = accountMap != null ? accountMap.get("type") : null;
                        String accType = accountType instanceof String ? (String) accountType : null;
                        AccountKey accountKey = accName != null && accName.length() != 0 && accType != null && accType.length() != 0
                                ? new AccountKey(accType, accName) : null;
                        // rawContactIds is optional; entries that are neither Long nor Integer are
                        // dropped, and the rest are widened to Long.
                        Iterable rawIdArguments = (List) call.argument("rawContactIds");
                        ArrayList rawContactIds;
                        if (rawIdArguments != null) {
                            rawContactIds = new ArrayList<>();
                            for (Object item : rawIdArguments) {
                                // the method channel delivers small integers as Integer
                                Long rawId = item instanceof Long || item instanceof Integer
                                        ? Long.valueOf(((Number) item).longValue()) : null;
                                if (rawId != null) {
                                    rawContactIds.add(rawId);
                                }
                            }
                        } else {
                            rawContactIds = null;
                        }
                        Boolean lookupArgument = (Boolean) call.argument("lookup");
                        // lookup defaults to false when the argument is absent.
                        boolean lookup = lookupArgument != null ? lookupArgument.booleanValue() : false;
                        ContentResolver contentResolver = context.getContentResolver();
                        ContactData contact = ContactQueries.getContact(contentResolver, contactId, requestedProperties, accountKey, rawContactIds, lookup);
                        // A missing contact is an error reply here, whereas getProfile replies
                        // null when there is no profile.
                        if (contact != null) {
                            replySuccess(reply, contact.toMap());
                        } else {
                            replyError(reply, "Contact with ID " + contactId + " not found");
                        }
                        return;
                    }
                case 15:
                    {
                        // Update multiple contacts that were all fetched with the same properties
                        Object contactsArgument = call.argument("contacts");
                        Objects.requireNonNull(contactsArgument);
                        Iterable contactMaps = (List) contactsArgument;
                        ContentResolver contentResolver = context.getContentResolver();
                        ArrayList contactList = new ArrayList<>(IterablesKt.collectionSizeOrDefault(contactMaps));
                        for (Map map : (Iterable<Map>) contactMaps) {
                            contactList.add(ContactsLegacyHelper.contactFromMap(map));
                        }
                        // Contacts without an ID are left out of every lookup; the update loop
                        // later stops with an error reply when it reaches one.
                        ArrayList contactIds = new ArrayList<>();
                        for (ContactData contact : (ArrayList<ContactData>) contactList) {
                            String id = contact.id;
                            if (id != null) {
                                contactIds.add(id);
                            }
                        }
                        // When no contact has an ID, the call succeeds without doing anything.
                        if (contactIds.isEmpty()) {
                            replySuccess(reply, null);
                        } else {
                            if (!contactList.isEmpty()) {
                                // Every contact must carry metadata with the same non-empty
                                // property set as the first, because one property set drives both
                                // the bulk reload and every update below. Example: a first contact
                                // fetched with name and phones next to another fetched with name
                                // only throws.
                                ContactData firstContact = (ContactData) CollectionsKt.first(contactList);
                                ContactMetadata firstMetadata = firstContact.metadata;
                                if (firstMetadata == null) {
                                    throw new IllegalStateException("Contact must have metadata. Contact must be fetched using getContact() or getAllContacts() before updating.");
                                }
                                properties = firstMetadata.properties;
                                if (properties.isEmpty()) {
                                    throw new IllegalStateException("Contact metadata contains no properties. Contact must be fetched with at least one property before updating.");
                                }
                                int otherCount = contactList.size() - 1;
                                List otherContacts;
                                // The rest of the list is taken without its first element: a size
                                // of 1 gives an empty list, a size of 2 the second element alone,
                                // larger sizes a copy of indices 1 onward.
                                if (otherCount <= 0) {
                                    otherContacts = EmptyList.INSTANCE;
                                } else if (otherCount == 1) {
                                    otherContacts = ContactsHelper.listOf(CollectionsKt.last(contactList));
                                } else {
                                    ArrayList rest = new ArrayList<>(otherCount);
                                    otherContacts = rest;
                                    int size = contactList.size();
                                    for (int i = 1; i < size; i++) {
                                        rest.add(contactList.get(i));
                                    }
                                }
                                for (ContactData otherContact : (List<ContactData>) otherContacts) {
                                    ContactMetadata contactMetadata = otherContact.metadata;
                                    if (contactMetadata == null) {
                                        throw new IllegalStateException("Contact must have metadata. Contact must be fetched using getContact() or getAllContacts() before updating.");
                                    }
                                    Set otherProperties = contactMetadata.properties;
                                    if (otherProperties.isEmpty()) {
                                        throw new IllegalStateException("Contact metadata contains no properties. Contact must be fetched with at least one property before updating.");
                                    }
                                    if (!otherProperties.equals(properties)) {
                                        throw new IllegalStateException("All contacts must have the same set of properties in metadata. All contacts must be fetched with the same properties parameter.");
                                    }
                                }
                            }
                            Objects.requireNonNull(contentResolver);

                            // Raw contact IDs per contact, loaded 900 contacts at a time
                            Map existingContacts = EmptyMap.INSTANCE;
                            Map rawContactIdMap;
                            if (contactIds.isEmpty()) {
                                rawContactIdMap = existingContacts;
                            } else {
                                // Every ID is seeded with an empty list so a contact without raw
                                // contacts still has an entry; the loader receives this same map
                                // and is run once per window of 900 IDs.
                                LinkedHashMap rawIdsByContact = new LinkedHashMap<>();
                                rawContactIdMap = rawIdsByContact;
                                for (String id : (ArrayList<String>) contactIds) {
                                    rawContactIdMap.put(id, new ArrayList<>());
                                }
                                RawContactBatchLoader rawIdLoader = new RawContactBatchLoader(contentResolver, rawIdsByContact, 1);
                                if (!contactIds.isEmpty()) {
                                    for (Object batch : CollectionsKt.windowed(contactIds, 900, 900)) {
                                        rawIdLoader.invoke(batch);
                                    }
                                }
                            }
                            // Contacts whose list is missing or still empty are collected, and any
                            // such contact fails the whole call with an error reply before
                            // anything is written.
                            ArrayList withoutRawContacts = new ArrayList<>();
                            for (Object item : contactIds) {
                                String id = (String) item;
                                if (rawContactIdMap.containsKey(id)) {
                                    Object rawIds = rawContactIdMap.get(id);
                                    Objects.requireNonNull(rawIds);
                                    if (!((List) rawIds).isEmpty()) {
                                        continue;
                                    }
                                }
                                withoutRawContacts.add(item);
                            }
                            if (!withoutRawContacts.isEmpty()) {
                                replyError(reply, "No raw contacts found for contact(s): "
                                        + CollectionsKt.joinToString(withoutRawContacts, ", ", null, null, null, 62));
                            } else {
                                // Current state of each contact, loaded 900 contacts at a time
                                if (!contactIds.isEmpty()) {
                                    LinkedHashMap loadedContacts = new LinkedHashMap<>();
                                    ContactPropertyFilter mimeTypes = ContactProperties.mimeTypeFilter(properties);
                                    boolean thumbnailOnly = ContactQueries.usesThumbnailOnly(mimeTypes);
                                    ArrayListBuilder dataProjection = ContactProperties.dataProjection(properties);
                                    // The contacts rows are read first; if none come back,
                                    // existingContacts stays empty and every ID is reported as not
                                    // found.
                                    LinkedHashMap contactRows = ContactQueries.queryContactRows(contentResolver, contactIds, properties, thumbnailOnly);
                                    if (!contactRows.isEmpty()) {
                                        // The field loader receives the contact rows, the raw
                                        // contact map and loadedContacts, runs per window of 900
                                        // IDs, and loadedContacts then becomes existingContacts.
                                        ContactFieldLoader fieldLoader = new ContactFieldLoader(mimeTypes, thumbnailOnly, contentResolver,
                                                properties, dataProjection, contactRows, rawContactIdMap, loadedContacts);
                                        if (!contactIds.isEmpty()) {
                                            for (Object batch : CollectionsKt.windowed(contactIds, 900, 900)) {
                                                fieldLoader.invoke(batch);
                                            }
                                        }
                                        existingContacts = loadedContacts;
                                    }
                                }
                                ArrayList notFound = new ArrayList<>();
                                // Any ID without a loaded contact fails the call with the list of
                                // missing IDs; nothing has been written at that point.
                                for (Object item : contactIds) {
                                    if (!existingContacts.containsKey((String) item)) {
                                        notFound.add(item);
                                    }
                                }
                                if (notFound.isEmpty()) {
                                    BatchHolder operations = new BatchHolder();
                                    operations.value = new ArrayList<>();
                                    ArrayList photoUpdates = new ArrayList<>();
                                    ArrayList photoRemovals = new ArrayList<>();
                                    CancelFlag cancelFlag = new CancelFlag();
                                    // The default account is looked up once and handed to every
                                    // resolveRawContactId call through the supplier.
                                    AccountKey defaultAccount = ContactsLegacyHelper.getDefaultAccount(contentResolver);
                                    for (ContactData contact : (ArrayList<ContactData>) contactList) {
                                        if (cancelFlag.cancelled) {
                                            return;
                                        }
                                        String contactId = contact.id;
                                        // Reached for a contact without an ID; operations of
                                        // earlier contacts may already have been flushed by then.
                                        if (contactId == null) {
                                            replyError(reply, "Contact ID is required for update");
                                            cancelFlag.cancelled = true;
                                            return;
                                        }
                                        Object rawIdsValue = rawContactIdMap.get(contactId);
                                        Objects.requireNonNull(rawIdsValue);
                                        List rawContactIds = (List) rawIdsValue;
                                        Object existingValue = existingContacts.get(contactId);
                                        Objects.requireNonNull(existingValue);
                                        ContactData existing = (ContactData) existingValue;
                                        long rawContactId = ContactsLegacyHelper.resolveRawContactId(contentResolver, existing, contactId,
                                                rawContactIds, new AccountSupplier(defaultAccount, 1));
                                        ArrayList contactOperations = ContactsHelper.buildUpdateOperations(contentResolver, existing, contact,
                                                properties, rawContactId);
                                        // Same flush rule as bulk creation: when adding this
                                        // contact's operations would pass 200 and some are
                                        // pending, the pending ones are applied first. Update
                                        // operations are not rebuilt, since buildUpdateOperations
                                        // takes no start position.
                                        if (!((Collection) operations.value).isEmpty()) {
                                            int pendingSize = ((List) operations.value).size();
                                            if (contactOperations.size() + pendingSize > 200) {
                                                applyBatchOperations(operations, cancelFlag, contentResolver, this, reply);
                                                if (cancelFlag.cancelled) {
                                                    return;
                                                }
                                            }
                                        }
                                        ((List) operations.value).addAll(contactOperations);
                                        ContactPhoto photo = contact.photo;
                                        byte[] photoBytes;
                                        if (photo == null || (photoBytes = photo.fullSize) == null) {
                                            if (photo != null) {
                                                photoBytes = photo.thumbnail;
                                            } else {
                                                photoBytes = null;
                                            }
                                        }
                                        // Photo writes and removals are only collected here and
                                        // run after all data operations have been applied, so a
                                        // failed batch returns before any photo changes.
                                        if (photoBytes != null) {
                                            photoUpdates.add(new Pair(Long.valueOf(rawContactId), photoBytes));
                                        } else {
                                            ContactPhoto existingPhoto = existing.photo;
                                            if ((existingPhoto != null ? existingPhoto.thumbnail : null) != null
                                                    || (existingPhoto != null ? existingPhoto.fullSize : null) != null) {
                                                // As in updateContact, an update without photo bytes
                                                // removes an existing photo across all of the
                                                // contact's raw contacts.
                                                photoRemovals.add(new Pair(Long.valueOf(Long.parseLong(contactId)), rawContactIds));
                                            }
                                        }
                                    }
                                    // Final flush of the remaining operations; a failure there has
                                    // already replied, so the method returns.
                                    applyBatchOperations(operations, cancelFlag, contentResolver, this, reply);
                                    if (cancelFlag.cancelled) {
                                        return;
                                    }
                                    for (Pair update : (ArrayList<Pair>) photoUpdates) {
                                        long rawContactId = ((Number) update.first).longValue();
                                        byte[] photoData = (byte[]) update.second;
                                        AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(Uri.withAppendedPath(
                                                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
                                                "display_photo"), "rw");
                                        if (descriptor != null) {
                                            try {
                                                FileOutputStream stream = descriptor.createOutputStream();
                                                try {
                                                    stream.write(photoData);
                                                } catch (Throwable writeError) {
                                                    CloseableUtils.closeFinally(stream, writeError);
                                                    throw writeError;
                                                }
                                                stream.close();
                                            } catch (Throwable error) {
                                                CloseableUtils.closeFinally(descriptor, error);
                                                throw error;
                                            }
                                            descriptor.close();
                                        }
                                    }
                                    for (Pair removal : (ArrayList<Pair>) photoRemovals) {
                                        ContactsLegacyHelper.removePhoto(contentResolver,
                                                ((Number) removal.first).longValue(), (List) removal.second);
                                    }
                                    replySuccess(reply, null);
                                    return;
                                }
                                replyError(reply, "Contact(s) not found: " + CollectionsKt.joinToString(notFound, ", ", null, null, null, 62));
                            }
                        }
                        return;
                    }
                case 16:
                    updateContact(call, reply);
                    return;
                case 17:
                    addContactsToGroup(call, reply);
                    return;
                case 18:
                    createGroup(call, reply);
                    return;
                case 19:
                    {
                        Object groupIdValue = call.argument("groupId");
                        Objects.requireNonNull(groupIdValue);
                        // The ID must parse as a long, so for example "12a" gives null and an
                        // error reply; zero deleted rows is also reported as an error.
                        Long groupId = StringsKt.toLongOrNull((String) groupIdValue);
                        if (groupId != null) {
                            Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
                            if (context.getContentResolver().delete(groupUri, null, null) == 0) {
                                replyError(reply, "Group not found or could not be deleted");
                            } else {
                                replySuccess(reply, null);
                            }
                        } else {
                            replyError(reply, "Invalid group ID format");
                        }
                        return;
                    }
                case 20:
                    getGroupsForAccounts(call, reply);
                    return;
                case 21:
                    getGroupsForContact(call, reply);
                    return;
                case 22:
                    {
                        Object groupIdValue = call.argument("groupId");
                        Objects.requireNonNull(groupIdValue);
                        String groupId = (String) groupIdValue;
                        // withContactCount defaults to false; an unknown group is replied as null
                        // rather than as an error.
                        boolean withContactCount = ContactsLegacyHelper.booleanArgument(call, "withContactCount", false);
                        ContentResolver contentResolver = context.getContentResolver();
                        GroupData group = ContactsLegacyHelper.getGroup(contentResolver, groupId, withContactCount);
                        replySuccess(reply, group != null ? group.toMap() : null);
                        return;
                    }
                case 23:
                    removeContactsFromGroup(call, reply);
                    return;
                case 24:
                    renameGroup(call, reply);
                    return;
                case 25:
                    openAppSettings(call, reply);
                    return;
                case 26:
                    getProfile(call, reply);
                    return;
                case 27:
                    getRingtones(call, reply);
                    return;
                case 28:
                    getDefaultRingtoneUri(call, reply);
                    return;
                default:
                    {
                        // Details of a single ringtone
                        Object uriArgument = call.argument("ringtoneUri");
                        Objects.requireNonNull(uriArgument);
                        Uri ringtoneUri = Uri.parse((String) uriArgument);
                        boolean withMetadata = ContactsLegacyHelper.booleanArgument(call, "withMetadata", true);
                        Ringtone ringtone;
                        String title;
                        // The title is read only when metadata is wanted and the URI resolves to a
                        // Ringtone; the media path is looked up whenever metadata is wanted, even
                        // if the ringtone did not resolve.
                        if (withMetadata && (ringtone = RingtoneManager.getRingtone(context, ringtoneUri)) != null) {
                            title = ringtone.getTitle(context);
                        } else {
                            title = null;
                        }
                        String mediaPath = withMetadata ? ContactsHelper.getMediaPath(context, ringtoneUri) : null;
                        replySuccess(reply, ContactsHelper.ringtoneToMap(context, ringtoneUri, title, mediaPath, withMetadata));
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // is, checked or not. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler sees that path end; the method never returns normally.
        throw (T) thrown;
    }
}
