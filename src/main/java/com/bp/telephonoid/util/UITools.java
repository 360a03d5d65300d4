/*
 * Sets the call-type icon of a call log row by mapping each known CallType to its drawable.
 */
package com.bp.telephonoid.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.model.CallInfo;

public class UITools {

    /**
     * Shows the icon of the call's type; an unknown type shows none.
     */
    public static void setTypeIcon(ImageView imageView, CallInfo.CallType callType, Context context) {
        int icon;
        // Switching on a null type throws NullPointerException.
        switch (callType) {
            case INCOMING:
                icon = R.drawable.ic_call_incoming;
                break;
            case OUTGOING:
                icon = R.drawable.ic_call_outgoing;
                break;
            case MISSED:
                icon = R.drawable.ic_call_missed;
                break;
            case VOICE_MAIL:
                icon = R.drawable.ic_call_voice_mail;
                break;
            case REJECTED:
                icon = R.drawable.ic_call_rejected;
                break;
            case BLOCKED:
                icon = R.drawable.ic_call_blocked;
                break;
            case ANSWERED_EXTERNALLY:
                icon = R.drawable.ic_call_answered_externally;
                break;
            // UNKNOWN falls through to here. The image is cleared instead of left unchanged, so
            // the view never keeps an icon it showed before.
            default:
                imageView.setImageDrawable(null);
                return;
        }
        imageView.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }
}
