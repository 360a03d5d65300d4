/*
 * The app's start under Robolectric, its host here: fills the contacts and call log stand-in,
 * creates MainActivity and prints what each of its three pages shows. The README's start command
 * runs it; the test command doesn't, as its name is no test's.
 */
package com.bp.telephonoid.stubs;

import static com.bp.telephonoid.stubs.PhoneProviderStub.addCall;
import static com.bp.telephonoid.stubs.PhoneProviderStub.addContact;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.dao.NoteDao;
import com.bp.telephonoid.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws InterruptedException {
        PhoneProviderStub.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        new NoteDao(resolver).update("Owes me lunch", addContact(resolver, "Anna Smith", "+1 650-253-0000"));
        addContact(resolver, "Bob Jones", "+44 20 7031 3000", "+44 7400 123456");
        long now = System.currentTimeMillis();
        addCall(resolver, "+16502530000", Calls.INCOMING_TYPE, now - 3600000, 95);
        addCall(resolver, "+447400123456", Calls.OUTGOING_TYPE, now - 7200000, 0);
        addCall(resolver, "+33142685300", Calls.MISSED_TYPE, now - 86400000, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + pages.getPageTitle(i) + " ==\n" + show(pages.getItem(i).getView()));
        }
    }

    private static String show(View view) throws InterruptedException {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            PhoneProviderStub.awaitAdapter(list);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.append(show(list.getAdapter().getView(i, null, list))).append('\n');
            }
            return rows.toString();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(show(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
