/*
 * Loads the system call log in the background and fills the activity's call list with it.
 * onCreateLoader queries four columns of every call-log row. onLoadFinished turns the cursor into
 * a sorted set of CallInfo through loadCalls, hands it to a new CallAdapter and wires the list's
 * clicks. A tap shows a summary of the row's number in the activity's info text view, and a long
 * press opens the matching contact or offers to create one. The context must be an Activity, since
 * the list and the info view are found through it.
 */
package com.bp.telephonoid.view.calls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.dao.ContactDao;
import com.bp.telephonoid.model.CallInfo;
import com.bp.telephonoid.util.Intents;
import com.bp.telephonoid.util.MyNumberUtil;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class CallLogLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;
    /**
     * Used by the long-press handler to find the contact for a number.
     */
    private ContactDao contactDao;

    public CallLogLoaderCallbacks(Context context) {
        this.context = context;
        contactDao = new ContactDao(context.getContentResolver());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection and no sort order are given, so all rows are read and the ordering comes
        // from the TreeSet in loadCalls.
        return new CursorLoader(context,
                CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Set<CallInfo> calls = loadCalls(cursor);
        // An empty log yields an empty set, so the list shows no calls.
        if (calls != null) {
            // Each finished load replaces the adapter, so every new load rebuilds the whole list.
            ListView callLogListView = (ListView) ((Activity) context).findViewById(R.id.call_log_list_view);
            callLogListView.setAdapter(new CallAdapter(context, calls));
            callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    TextView numberView = (TextView) view.findViewById(R.id.call_item_number);
                    // The number is read back from the row's text view, which CallAdapter fills
                    // with the call's number.
                    String number = String.valueOf(numberView.getText());
                    TextView twNumberInfo = (TextView) ((Activity) context).findViewById(R.id.textViewNumberInfo);
                    twNumberInfo.setText(MyNumberUtil.getSummary(number, view.getContext()));
                }
            });

            callLogListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    TextView numberView = (TextView) view.findViewById(R.id.call_item_number);
                    String number = String.valueOf(numberView.getText());
                    // A null id means no contact has this number, so the user is asked to create
                    // one instead.
                    String contactId = contactDao.findIdByNumber(number);
                    if (contactId != null) {
                        Intents.openContact(contactId, context);
                    } else {
                        Intents.askCreateContact(number, context);
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * Nothing is released here: loadCalls copies every row into CallInfo objects, and no reference
     * to the cursor is kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returns an empty set when the cursor has no rows. Calls are ordered by CallInfo's
     * ordering, and a call that compares equal to one already added is dropped.
     */
    private Set<CallInfo> loadCalls(Cursor cursor) {
        Set<CallInfo> result;

        int count = cursor.getCount();
        if (count == 0) {
            result = new TreeSet<>();
        } else {
            result = new TreeSet<>();
            // Column indexes are looked up once, outside the row loop.
            int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            int durationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);

            // A loader can deliver the same, already read cursor again, so start before its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberColumn);
                String callTypeCode = cursor.getString(typeColumn);
                String stringCallDate = cursor.getString(dateColumn);
                // The date column holds epoch milliseconds and the duration column holds seconds;
                // both are read as strings and parsed, so a non-numeric value would throw out of
                // the loop.
                Date callDate = new Date(Long.valueOf(stringCallDate));
                String stringCallDuration = cursor.getString(durationColumn);
                int callDuration = Integer.parseInt(stringCallDuration);
                CallInfo.CallType callType;
                // Type codes not listed map to UNKNOWN, and such calls are skipped below.
                switch (Integer.parseInt(callTypeCode)) {
                    case CallLog.Calls.INCOMING_TYPE:
                        callType = CallInfo.CallType.INCOMING;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callType = CallInfo.CallType.OUTGOING;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callType = CallInfo.CallType.MISSED;
                        break;
                    case CallLog.Calls.VOICEMAIL_TYPE:
                        callType = CallInfo.CallType.VOICE_MAIL;
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        callType = CallInfo.CallType.REJECTED;
                        break;
                    case CallLog.Calls.BLOCKED_TYPE:
                        callType = CallInfo.CallType.BLOCKED;
                        break;
                    case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                        callType = CallInfo.CallType.ANSWERED_EXTERNALLY;
                        break;
                    default:
                        callType = CallInfo.CallType.UNKNOWN;
                }

                CallInfo call = new CallInfo(number, callType, callDate, callDuration);

                if (call.getCallType() != CallInfo.CallType.UNKNOWN) {
                    // An incoming call that lasted zero seconds is relabelled REJECTED, which
                    // CallAdapter then shows with the rejected text.
                    if (call.getSecDuration() == 0 && call.getCallType() == CallInfo.CallType.INCOMING)
                        call.setCallType(CallInfo.CallType.REJECTED);
                    result.add(call);
                }
            }
        }
        return result;
    }
}
