package com.bp.telephonoid.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * Reads and writes a contact's note, kept as a note row in the contacts provider's Data table.
 */
public class NoteDao {

    private static final String NOTE_SELECTION = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";

    private ContentResolver contentResolver;

    public NoteDao(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Returns the contact's note, or null when it has none.
     */
    public String read(String contactId) {
        return readFirst(contentResolver, Data.CONTENT_URI, Note.NOTE, NOTE_SELECTION, noteArgs(contactId));
    }

    /**
     * Updates the contact's note row, or inserts one under its raw contact when it has none yet.
     */
    public void update(String note, String contactId) {
        ContentValues values = new ContentValues();
        values.put(Note.NOTE, note);
        if (contentResolver.update(Data.CONTENT_URI, values, NOTE_SELECTION, noteArgs(contactId)) == 0) {
            values.put(Data.RAW_CONTACT_ID, readFirst(contentResolver, RawContacts.CONTENT_URI,
                    RawContacts._ID, RawContacts.CONTACT_ID + " = ?", new String[]{contactId}));
            values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
            contentResolver.insert(Data.CONTENT_URI, values);
        }
    }

    private static String[] noteArgs(String contactId) {
        return new String[]{contactId, Note.CONTENT_ITEM_TYPE};
    }

    /**
     * Returns the column of the first row that the query gives, or null when it gives none.
     */
    static String readFirst(ContentResolver resolver, Uri uri, String column, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, new String[]{column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
