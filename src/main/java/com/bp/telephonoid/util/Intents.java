/*
 * Starts screens of the system contacts app. One method views an existing contact by its id. The
 * other first asks the user, and only on yes starts the insert screen with the number already
 * filled in.
 */
package com.bp.telephonoid.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bp.telephonoid.R;

/**
 * Opens screens of the phone's contacts app.
 */
public class Intents {

    public static void openContact(String contactId, Context context) {
        // The id becomes the last path segment of the contacts content URI, and that URI is the
        // data of an ACTION_VIEW intent.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Asks whether to create a contact for the number; on yes opens the new-contact screen with
     * the number filled in.
     */
    public static void askCreateContact(final String number, final Context context) {
        // The number is put into the dialog's message. The no button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.ask_create_contact, number))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        // The raw-contact content type tells the insert action to create a new
                        // contact, and the PHONE extra puts the number into its phone field.
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
