package com.bp.telephonoid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Shows the call window for a ringing or an outgoing call and removes it when the phone is idle
 * again.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            InfoWindow.show(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), InfoWindow.EventType.OUTGOING);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
            InfoWindow.show(context, number, InfoWindow.EventType.INCOMING);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            InfoWindow.close(context);
        }
    }
}
