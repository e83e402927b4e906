/*
 * Maps the account's raw contacts to sync items and back. getItems first gives every raw contact
 * without a key a server key, then reads each of the account's non-deleted raw contacts through
 * read. addItem inserts a raw contact under a given key plus one data row per decoded field, then
 * reads it back. Content is the codec's encoding of a field list: the first entry is the
 * structured name and the rest are phone numbers. Each item carries a checksum of that content.
 */
package com.torsavio.android.sync.glue.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecFactory;
import com.torsavio.syncml.sdk.lss.ChecksumCalculation;
import com.torsavio.syncml.sdk.lss.HashcodeCalc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The contacts of the BA account as database items. A contact's server key is its raw contact's
 * SOURCE_ID; a contact that has none gets one made of the device id and its row id.
 */
public class ContactsDatabase implements DatabaseFactory {
    /**
     * Selection for rows of this app's account that are not marked deleted. Its two placeholders
     * take the account() values in order.
     */
    private static final String ACCOUNT = RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE
            + "=? AND " + RawContacts.DELETED + "=0";

    private final Context fContext;
    private final ContentCodecFactory fCodec;
    private final String fDeviceId;
    /**
     * Hash over the encoded content; read stores it as each item's CRC.
     */
    private final ChecksumCalculation fCrc = new HashcodeCalc();

    public ContactsDatabase(Context context, ContentCodecFactory codec, String deviceId) {
        fContext = context;
        fCodec = codec;
        fDeviceId = deviceId;
    }

    /**
     * Name then type, matching the placeholder order in ACCOUNT and the indices addItem uses.
     */
    private String[] account() {
        return new String[] { fContext.getString(R.string.account_name), fContext.getString(R.string.account_type) };
    }

    public Vector<DatabaseItem> getItems(String dataclass) {
        ContentResolver resolver = fContext.getContentResolver();
        // Only rows still lacking SOURCE_ID are touched, so keys already assigned, or received
        // from the server, stay unchanged.
        Cursor rows = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                ACCOUNT + " AND " + RawContacts.SOURCE_ID + " IS NULL", account(), null);
        try {
            while (rows.moveToNext()) {
                ContentValues key = new ContentValues();
                // Key example: device id abc and row 42 give abc-42. Row ids are unique in the
                // table, so the keys made on one device do not collide.
                key.put(RawContacts.SOURCE_ID, fDeviceId + "-" + rows.getLong(0));
                resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rows.getLong(0)), key, null, null);
            }
        } finally {
            rows.close();
        }
        Vector<DatabaseItem> items = new Vector<DatabaseItem>();
        // A second pass runs after the keys are written, so the items read below carry the keys
        // just assigned.
        rows = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, ACCOUNT, account(), null);
        try {
            while (rows.moveToNext()) {
                items.add(read(rows.getLong(0)));
            }
        } finally {
            rows.close();
        }
        return items;
    }

    public DatabaseItem addItem(String dataclass, String id, String content) {
        ContentResolver resolver = fContext.getContentResolver();
        String[] account = account();
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account[0]);
        values.put(RawContacts.ACCOUNT_TYPE, account[1]);
        values.put(RawContacts.SOURCE_ID, id);
        // parseId reads the new row id from the returned URI, and the data rows below are attached
        // to it.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        String[] fields = fCodec.decode(content);
        for (int i = 0; i < fields.length; i++) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            // Field 0 becomes the structured name and every later field a phone number, the same
            // layout that read produces.
            values.put(Data.MIMETYPE, i == 0 ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
            // Only DATA1 is set, so each field is stored as a single text value with no type or
            // label.
            values.put(Data.DATA1, fields[i]);
            resolver.insert(Data.CONTENT_URI, values);
        }
        // Reading back gives the caller the stored key, the version the provider assigned, and the
        // checksum of the re-encoded content.
        return read(rawId);
    }

    private AndroidDatabaseItem read(long rawId) {
        ContentResolver resolver = fContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
        Cursor raw = resolver.query(uri, new String[] { RawContacts.SOURCE_ID, RawContacts.VERSION }, null, null, null);
        Cursor data = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1 },
                Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawId) }, Data._ID);
        try {
            raw.moveToFirst();
            List<String> fields = new ArrayList<String>();
            // Slot 0 is reserved for the name and stays null when the contact has no name row.
            fields.add(null);
            while (data.moveToNext()) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(data.getString(0))) {
                    // A later name row overwrites an earlier one, and data rows of other types are
                    // ignored.
                    fields.set(0, data.getString(1));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(data.getString(0))) {
                    // Example: name Ann with phones 555 and 777 gives the list Ann, 555, 777 for
                    // encoding.
                    fields.add(data.getString(1));
                }
            }
            String content = fCodec.encode(fields.toArray(new String[fields.size()]));
            return new AndroidDatabaseItem(raw.getString(0), raw.getInt(1), fCrc.calculate(content), content);
        } finally {
            // Both cursors are closed on every exit, including when the codec or the checksum
            // throws.
            raw.close();
            data.close();
        }
    }
}
