/*
 * Drives CallReceiver through real broadcasts and then reads the windows that Robolectric's shadow
 * window manager holds. The tests check the call window's text, its vertical offset taken from the
 * position preferences, the colours and font size from preferences, and the close button. The stub
 * provider holds one contact named Anna. Incoming and outgoing calls have different stored
 * position preferences.
 */
package com.bp.telephonoid.view;

import static android.telephony.TelephonyManager.EXTRA_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.stubs.PhoneProviderStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneProviderStub.register();
        PhoneProviderStub.addContact(app.getContentResolver(), "Anna", "+1 650-253-0000");
        // commit writes the preferences synchronously, so they are in place before the first
        // broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("win_position", 80).putInt("win_position_out", 20).commit();
    }

    /**
     * A ringing call shows one window and an outgoing call leaves exactly one window. The idle
     * state removes the call window.
     */
    @Test
    public void callsShowOneWindowAtTheirHeightUntilThePhoneIsIdle() {
        ring();
        View window = callWindow();
        // The number is shown as it came in the broadcast extra, followed by the contact's name
        // and the location.
        assertEquals("+16502530000\nAnna\nMountain View, CA", text(window));
        // The window's y offset must equal the value height() computes from the incoming position
        // preference.
        assertEquals(height(80), ((WindowManager.LayoutParams) window.getLayoutParams()).y);

        // callWindow() asserts that there is exactly one window, so the ringing call's window must
        // be gone once the outgoing call's window appears.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+442070313000"));
        window = callWindow();
        assertEquals("+442070313000\nLondon", text(window));
        assertEquals(height(20), ((WindowManager.LayoutParams) window.getLayoutParams()).y);

        // The idle broadcast carries no number, and CallReceiver closes the window on the state
        // alone.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(callWindows().isEmpty());
    }

    @Test
    public void looksAndCloseButtonFollowThePreferences() {
        // Raw colour ints and a font size are stored as preferences before the call rings, so the
        // new window picks them up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("back_color", 0xff000080)
                .putInt("font_color", 0xffffffff).putInt("font_size", 20).commit();
        ring();
        View window = callWindow();
        TextView info = (TextView) window.findViewById(R.id.textViewNumber);
        assertEquals(0xff000080, ((ColorDrawable) window.getBackground()).getColor());
        assertEquals(0xffffffff, info.getCurrentTextColor());
        // The font size preference is in scaled pixels. Example: 20 sp at a scaledDensity of 2.0
        // gives a text size of 40 px.
        assertEquals(20 * app.getResources().getDisplayMetrics().scaledDensity, info.getTextSize(), 0.01);
        // Tapping the close button removes the window without any phone state change.
        window.findViewById(R.id.bt_close).performClick();
        assertTrue(callWindows().isEmpty());

        // When the close button is disabled it is made INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_close_bt", false).commit();
        ring();
        assertEquals(View.INVISIBLE, callWindow().findViewById(R.id.bt_close).getVisibility());
    }

    /**
     * Sends a ringing broadcast that includes the incoming number. CallReceiver ignores a ringing
     * state that has no number.
     */
    private void ring() {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+16502530000"));
    }

    /**
     * sendBroadcast only queues the intent. Idling the main looper delivers it to the receivers
     * and runs the work they post before the test makes its assertions.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only views that contain the number text view count as call windows, so other windows in the
     * window manager are ignored.
     */
    private List<View> callWindows() {
        List<View> windows = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.textViewNumber) != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View callWindow() {
        List<View> windows = callWindows();
        assertEquals(1, windows.size());
        return windows.get(0);
    }

    private static String text(View window) {
        return ((TextView) window.findViewById(R.id.textViewNumber)).getText().toString();
    }

    /**
     * Mirrors the window's offset from the screen centre, including the integer division done
     * before the multiply. Example: with a screen height of 1920, 1920 / 100 = 19, then 19 × 80 =
     * 1520, then 1520 − 960 = 560, not 576. With 20 percent, 380 − 960 = −580.
     */
    private static int height(int percent) {
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        return screenHeight / 100 * percent - screenHeight / 2;
    }
}
