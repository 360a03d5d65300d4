/*
 * Inflates the contacts layout and restarts the contact loader each time its view is created, so
 * the list is queried again on every view creation; getInstance hands out one lazily created
 * shared instance.
 */
package com.bp.telephonoid.view.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bp.telephonoid.R;
import com.bp.telephonoid.view.HideKeyboardOnClick;

/**
 * Fragment to show a list of all contacts from the phone.
 *
 */
public class FragmentContacts extends Fragment {
    private static FragmentContacts instance;
    public final static int CONTACT_QUERY_LOADER = 0;

    public static FragmentContacts getInstance() {
        if (instance == null) {
            instance = new FragmentContacts();
        }

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts, null);
        v.setOnClickListener(new HideKeyboardOnClick());

        // The callbacks later cast this context to an Activity, so it must be the host activity;
        // onCreateLoader never reads the bundle passed as loader args.
        getLoaderManager().restartLoader(CONTACT_QUERY_LOADER, savedInstanceState, new ContactablesLoaderCallbacks(getContext()));
        return v;
    }
}
