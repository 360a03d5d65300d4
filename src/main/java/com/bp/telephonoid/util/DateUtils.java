/*
 * Formats call dates for display: the date part uses the device's chosen date format, and the time
 * part uses a 24-hour hours:minutes pattern.
 */
package com.bp.telephonoid.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The date in the device's date format.
     */
    public static String getDateString(Date date, Context context) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Hours and minutes.
     */
    public static String getTimeString(Date date) {
        // HH runs from 00 to 23, so the result does not depend on the device's 12- or 24-hour
        // setting.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
