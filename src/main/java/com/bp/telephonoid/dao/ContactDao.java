package com.bp.telephonoid.dao;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the contact that has a phone number, through the contacts provider's phone lookup.
 */
public class ContactDao {

    private ContentResolver contentResolver;

    public ContactDao(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Returns the display name of the contact with this number, or null when there is none.
     */
    public String findNameByNumber(String number) {
        return findByNumber(number, PhoneLookup.DISPLAY_NAME);
    }

    /**
     * Returns the id of the contact with this number, or null when there is none.
     */
    public String findIdByNumber(String number) {
        return findByNumber(number, PhoneLookup._ID);
    }

    private String findByNumber(String number, String column) {
        // The call log holds private calls without a number; the lookup URI can't take a blank one.
        if (StringUtils.isBlank(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return NoteDao.readFirst(contentResolver, uri, column, null, null);
    }
}
