/*
 * Stand-in for the phone's contacts and call log providers, which Robolectric, the app's host here,
 * doesn't have. It is no part of the app: the tests and the start register it for both authorities.
 * It keeps its rows in an in-memory SQLite database and answers what the app asks of those
 * providers: the contactables, the phone lookup, the data rows, the raw contacts and the calls. One
 * raw contact stands for one contact, so a contact's id is its raw contact's id.
 */
package com.bp.telephonoid.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.widget.ListView;

import org.robolectric.Robolectric;

public class PhoneProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(PhoneProviderStub.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
    }

    /**
     * Adds a contact with its phone numbers and returns its id.
     */
    public static String addContact(ContentResolver resolver, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        String id = resolver.insert(RawContacts.CONTENT_URI, values).getLastPathSegment();
        for (String number : numbers) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            resolver.insert(Data.CONTENT_URI, values);
        }
        return id;
    }

    public static void addCall(ContentResolver resolver, String number, int type, long date, int secDuration) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, secDuration);
        resolver.insert(Calls.CONTENT_URI, values);
    }

    /**
     * The app's loaders query on a background thread: runs the main looper until the list has
     * its adapter, for five seconds at the most.
     */
    public static void awaitAdapter(ListView list) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
        // Reads go through a view a URI, writes to the table of the same name.
        db.execSQL("CREATE VIEW raw_contacts_view AS SELECT _id, _id AS contact_id, display_name FROM raw_contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r._id AS contact_id, r._id AS lookup, r.display_name,"
                + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id"
                + " AND p.mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        db.execSQL("CREATE VIEW contactables_view AS SELECT * FROM data_view WHERE mimetype IN"
                + " ('vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/email_v2')");
        db.execSQL("CREATE VIEW phone_lookup_view AS SELECT contact_id AS _id, display_name, data1 AS number"
                + " FROM data_view WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
        db.execSQL("CREATE VIEW calls_view AS SELECT * FROM calls");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.query(uri.getLastPathSegment() + "_view", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // The number closes the URI; it matches a contact's number as the phone compares them.
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.query("phone_lookup_view", null, null, null, null, null, null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(phones.getColumnIndex("number")))) {
                MatrixCursor.RowBuilder row = result.newRow();
                for (String column : projection) {
                    row.add(phones.getString(phones.getColumnIndexOrThrow(column)));
                }
            }
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        return db.update(table, values, "_id IN (SELECT _id FROM " + table + "_view WHERE " + selection + ")", selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
