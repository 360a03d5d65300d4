/*
 * Hosts the call history list and starts the call log load each time its view is created.
 * getInstance returns one shared fragment object, created on first use.
 */
package com.bp.telephonoid.view.calls;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bp.telephonoid.R;

public class FragmentCallHistory extends Fragment {

    /**
     * Loader id under which the call log query is registered.
     */
    public static final int CALL_LOG_QUERY_LOADER = 1;

    private static FragmentCallHistory instance;


    public static FragmentCallHistory getInstance() {
        if (instance == null)
            instance = new FragmentCallHistory();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, null);

        // Starts a new load under this id, replacing any earlier one. The bundle passed on is not
        // read by onCreateLoader.
        getLoaderManager().restartLoader(CALL_LOG_QUERY_LOADER, savedInstanceState, new CallLogLoaderCallbacks(getContext()));

        return view;
    }
}
