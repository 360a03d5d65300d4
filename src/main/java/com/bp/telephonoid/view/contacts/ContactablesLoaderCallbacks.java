/*
 * Loads device contacts that have a phone number through a CursorLoader and hands them to the
 * activity's contact list. On API 18 and later it queries the Contactables table, where each row
 * is one data item of a contact, and folds the rows into ContactInfo objects; on older versions it
 * queries Contacts and runs a separate Phone query per contact. Each time the loader delivers,
 * onLoadFinished builds a new ContactAdapter from the resulting set and sets it on the list view,
 * and onLoaderReset does nothing.
 */
package com.bp.telephonoid.view.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.model.ContactInfo;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Callback class aimed to load the system contacts.
 */

public class ContactablesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;

    /**
     * Column set for the Contactables query; readContactsModern looks these columns up by name, so
     * any column it reads must stay listed here.
     */
    private static final String[] PROJECTION_JELLY_BEAN =
            new String[]{ContactsContract.CommonDataKinds.Contactables.DATA,
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
                    ContactsContract.CommonDataKinds.Contactables.CONTACT_ID
            };
    /**
     * Sorting by display name keeps rows sharing a name next to each other, which
     * readContactsModern relies on when it compares each row's lookup key with the previous one.
     */
    private static final String SELECTION_JELLY_BEAN = ContactsContract.CommonDataKinds.Contactables.HAS_PHONE_NUMBER + " = 1";
    private static final String SORT_BY_JELLY_BEAN = ContactsContract.Contacts.DISPLAY_NAME;

    private static final String[] PROJECTION_GINGER =
            new String[]{ContactsContract.Contacts.DISPLAY_NAME
                    , ContactsContract.Contacts._ID
            };
    private static final String SELECTION_GINGER = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
    private static final String SORT_BY_GINGER = ContactsContract.Contacts.DISPLAY_NAME;

    public ContactablesLoaderCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader;
        // This version check must match the one in loadContacts, since each reader expects the
        // columns of its own query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cursorLoader = new CursorLoader(context,
                    ContactsContract.CommonDataKinds.Contactables.CONTENT_URI,
                    PROJECTION_JELLY_BEAN, SELECTION_JELLY_BEAN,
                    null,
                    SORT_BY_JELLY_BEAN);
        } else {
            cursorLoader = new CursorLoader(context,
                    ContactsContract.Contacts.CONTENT_URI,
                    PROJECTION_GINGER, SELECTION_GINGER,
                    null,
                    SORT_BY_GINGER);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        Set<ContactInfo> contactInfos = loadContacts(cursor);

        // loadContacts returns an empty set for an empty cursor, so the list shows no contacts.
        if (contactInfos != null) {
            // Assumes the context given to the constructor is the Activity holding the contact
            // list view.
            ListView contactsListView = (ListView) ((Activity) context).findViewById(R.id.contact_list_view);
            contactsListView.setAdapter(new ContactAdapter(context, contactInfos));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
    }

    private Set<ContactInfo> loadContacts(Cursor cursor) {
        int count = cursor.getCount();

        // Empty results return here, which lets both readers use do-while loops safely.
        if (count == 0) {
            return new TreeSet<ContactInfo>();
        }

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? readContactsModern(cursor) : readContactsOld(cursor);
    }

    private Set<ContactInfo> readContactsOld(Cursor cursor) {
        Set<ContactInfo> contacts = new TreeSet<ContactInfo>();

        cursor.moveToFirst();

        do {
            String contactId = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID));

            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

            final ContactInfo newContact = new ContactInfo(contactId, name);

            // Read phone numbers
            Cursor phonesCur = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null,
                    null);

            // Numbers come from a second query per contact, filtered on the contact id; a null
            // cursor leaves the contact without numbers.
            while (phonesCur != null && phonesCur.moveToNext()) {
                final String phoneNumber =
                        phonesCur.getString(phonesCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                newContact.addNumber(phoneNumber);
            }
            contacts.add(newContact);

            // Each per-contact cursor is closed once read; the loader's own cursor stays under the
            // loader's management.
            if (phonesCur != null) {
                phonesCur.close();
            }
        } while (cursor.moveToNext());

        return contacts;
    }

    private Set<ContactInfo> readContactsModern(Cursor cursor) {
        String prev = "";

        final int numberCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA);
        final int nameCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME);
        final int lookupKeyCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY);
        final int mimeTypeCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE);

        cursor.moveToFirst();
        String name = "";
        // A TreeSet orders contacts by ContactInfo's ordering and drops any contact that compares
        // equal to one already added.
        Set<ContactInfo> contacts = new TreeSet<ContactInfo>();

        do {
            String lookupKey = cursor.getString(lookupKeyCol);
            // The display name is re-read only when the lookup key changes, so consecutive rows of
            // one contact reuse the name read from its first row.
            if (!prev.equals(lookupKey)) {
                name = cursor.getString(nameCol);
                prev = lookupKey;
            }

            String number = null;

            String mime = cursor.getString(mimeTypeCol);
            // Contactables also returns non-phone rows such as email addresses; those leave number
            // null and are skipped below. Phone values lose spaces and dashes, so "555-12 34"
            // becomes "5551234".
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                number = cursor.getString(numberCol)
                        .replaceAll(" ", "")
                        .replaceAll("-", "");
            }

            if (StringUtils.isNotEmpty(number)) {
                // Contacts are merged by display name, not id: a later contact with the same name
                // adds its numbers to the first one found, which keeps its own id. The lookup
                // scans the whole set, so each phone row costs a pass over the contacts built so
                // far.
                ContactInfo alreadyAvailableContact = getContactByName(contacts, name);

                if (alreadyAvailableContact != null) {
                    alreadyAvailableContact.addNumber(number);
                } else {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
                    final ContactInfo newContact = new ContactInfo(contactId, name);
                    newContact.addNumber(number);
                    contacts.add(newContact);
                }

            }
        } while (cursor.moveToNext());

        return contacts;
    }

    private ContactInfo getContactByName(Set<ContactInfo> contactInfos, final String name) {
        // Iterables.find with a null default returns null when no contact has this name, which
        // readContactsModern treats as a new contact.
        return Iterables.find(contactInfos, new Predicate<ContactInfo>() {
            @Override
            public boolean apply(ContactInfo input) {
                return input != null && Objects.equal(input.getName(), name);
            }
        }, null);
    }
}
