/*
 * Draws an overlay window over other apps that shows a number's summary for a call event. show
 * replaces any window already on screen, then inflates the layout and applies the colour, font and
 * close-button settings from the default shared preferences. It then adds the view to the
 * WindowManager at a height chosen by the event type. The inflated view lives in one static field
 * shared by show and close, so this class tracks at most one window, and close both removes it and
 * clears the field.
 */
package com.bp.telephonoid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.util.MyNumberUtil;

public class InfoWindow {

    /**
     * Fallbacks used when the matching preference key has never been written; the colours are ARGB
     * ints with full alpha.
     */
    private static final boolean DEFAULT_ENABLE_CLOSE_BT = true;
    private static final int DEFAULT_VERTICAL = 60;
    private static final int DEFAULT_BACK_COLOR = 0xff2B8B61;
    private static final int DEFAULT_FONT_COLOR = 0xff000000;
    private static final int DEFAULT_FONT_SIZE = 15;

    private final static String TAG = InfoWindow.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static View vInfoWindow;

    public static void show(Context context, String number, EventType eventType) {
        // Removing the previous window first keeps the static field from losing track of a view
        // that is still attached to the WindowManager.
        close(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Order matters: setUpWindow assigns vInfoWindow, the next two steps search it for their
        // child views, and addViewToWindowManager attaches it last.
        setUpWindow(context, prefs, eventType);
        setUpInfo(context, number, prefs);
        setUpCloseButton(prefs, eventType);
        addViewToWindowManager(context, prefs, eventType);
    }

    private static void setUpWindow(Context context, SharedPreferences prefs, EventType eventType) {
        // Load preferences
        int pref_back_color = prefs.getInt("back_color", DEFAULT_BACK_COLOR);

        // Inflate
        vInfoWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.info_window, null);

        // Back color
        vInfoWindow.setBackgroundColor(pref_back_color);
    }

    private static void setUpInfo(Context context, String phone, SharedPreferences prefs) {
        // Set info text
        TextView infoText = (TextView) vInfoWindow.findViewById(R.id.textViewNumber);
        infoText.setText(MyNumberUtil.getSummary(phone, context));

        // Font color
        int pref_font_color = prefs.getInt("font_color", DEFAULT_FONT_COLOR);
        infoText.setTextColor(pref_font_color);

        // Font size
        int pref_fontSize = prefs.getInt("font_size", DEFAULT_FONT_SIZE);
        infoText.setTextSize(pref_fontSize);
    }

    private static void setUpCloseButton(SharedPreferences prefs, EventType eventType) {
        // Close button
        Button buttonClose = (Button) vInfoWindow.findViewById(R.id.bt_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(v.getContext());
            }
        });

        boolean pref_enable_close_bt = prefs.getBoolean("enable_close_bt", DEFAULT_ENABLE_CLOSE_BT);
        // INVISIBLE hides the button but keeps its space in the layout.
        if (!pref_enable_close_bt)
            buttonClose.setVisibility(View.INVISIBLE);
        else
            buttonClose.setVisibility(View.VISIBLE);
    }

    private static void addViewToWindowManager(Context context, SharedPreferences prefs, EventType eventType) {
        WindowManager wm = getWindowManager(context);

        // Read preferences
        int scrHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int pref_yPos;
        // Outgoing and incoming calls keep separate position preferences, both read as a
        // percentage of screen height.
        if (eventType == EventType.OUTGOING)
            pref_yPos = prefs.getInt("win_position_out", DEFAULT_VERTICAL);
        else
            pref_yPos = prefs.getInt("win_position", DEFAULT_VERTICAL);
        // Converts the percentage to a pixel offset measured from half the screen height, with
        // integer division in the first step. For a 1920-pixel screen and the default 60 this
        // gives 19 * 60 - 960 = 180.
        int yPos = (scrHeight / 100) * pref_yPos - (scrHeight / 2);

        // The window takes no key focus, and touches outside it pass through to the windows
        // behind, so the screen underneath stays usable.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0, yPos,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // Add the view
        wm.addView(vInfoWindow, params);
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static void close(Context context) {
        // Calling close when nothing is shown does nothing.
        if (vInfoWindow != null) {
            // Remove the view
            try {
                getWindowManager(context).removeView(vInfoWindow);
            } catch (Exception e) {
                // A failed removal is only logged and the field is still cleared, so the next show
                // starts fresh.
                Log.e(TAG, "Exception during closing the Info Window.", e);
            }
            vInfoWindow = null;
        }
    }

    /**
     * Selects which position preference addViewToWindowManager reads.
     */
    public enum EventType {
        INCOMING,
        OUTGOING
    }
}
