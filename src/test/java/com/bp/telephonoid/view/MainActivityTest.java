/*
 * End-to-end Robolectric tests of MainActivity against the stub provider. The provider is seeded
 * with two contacts named Anna that differ only in case, two Bobs, a contact with no number, and
 * five calls. The tests cover the three pages, the info text from manual input, the order and
 * filtering of the call history, taps and long taps that show a summary or open or create a
 * contact, the merged and sorted contact list, and when a contact's note gets saved.
 */
package com.bp.telephonoid.view;

import static com.bp.telephonoid.stubs.PhoneProviderStub.addCall;
import static com.bp.telephonoid.stubs.PhoneProviderStub.addContact;
import static com.bp.telephonoid.stubs.PhoneProviderStub.awaitAdapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.dao.NoteDao;
import com.bp.telephonoid.model.ContactInfo;
import com.bp.telephonoid.stubs.PhoneProviderStub;
import com.bp.telephonoid.view.calls.FragmentCallHistory;
import com.bp.telephonoid.view.contacts.FragmentContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String annaId;

    @Before
    public void setUp() {
        PhoneProviderStub.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        annaId = addContact(resolver, "Anna", "+1 650-253-0000");
        // addContact returns the new contact's id, so the note goes to the lower-case "anna".
        new NoteDao(resolver).update("Plumber", addContact(resolver, "anna", "+44 20 7031 3000"));
        addContact(resolver, "Bob", "+1 212-555-0101", "+1 212-555-0102");
        // This second Bob, with dashes in its number, shows up merged into the first Bob's row.
        addContact(resolver, "Bob", "+1-212-555-0103");
        // This contact has no number and is absent from the contacts page.
        addContact(resolver, "Nobody");
        // The fourth argument is the call time and the fifth is the duration: the history lists
        // these calls by descending time, and this call shows "30 seconds".
        addCall(resolver, "+16502530000", Calls.INCOMING_TYPE, 3000, 30);
        addCall(resolver, "+16502530001", Calls.OUTGOING_TYPE, 2000, 0);
        addCall(resolver, "+16502530002", Calls.INCOMING_TYPE, 1000, 0);
        addCall(resolver, "+16502530003", Calls.MISSED_TYPE, 4000, 0);
        // This call has the latest time but type 99, and the history does not list it.
        addCall(resolver, "+16502530004", 99, 5000, 12);
        // setup() takes the activity through create, start and resume. Idling then runs what those
        // steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test keeps its state out of the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Switching to the last page makes the pager add that fragment too, so all three instances are
     * in the fragment manager in page order.
     */
    @Test
    public void startShowsNumberInfoAboveThreePages() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Contacts", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FragmentManualInput.getInstance(), FragmentCallHistory.getInstance(),
                FragmentContacts.getInstance()), activity.getSupportFragmentManager().getFragments());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNumberInfo).getVisibility());
    }

    /**
     * Blank input leaves the info empty and shows no toast. A valid number keeps its typed spacing
     * in the summary.
     */
    @Test
    public void manualInputShowsSummaryOrWrongNumberToast() {
        EditText input = (EditText) activity.findViewById(R.id.number_input);
        View info = activity.findViewById(R.id.bt_info);
        input.setText("  ");
        info.performClick();
        assertEquals("", numberInfo());
        assertNull(ShadowToast.getLatestToast());

        input.setText("+1 650-253-0000");
        info.performClick();
        assertEquals("+1 650-253-0000\nAnna\nMountain View, CA", numberInfo());

        input.setText("not a number");
        info.performClick();
        assertEquals("Wrong number", ShadowToast.getTextOfLatestToast());
        // The toast is reset before the second case, so the second "Wrong number" check cannot
        // pass on the toast from the first case.
        ShadowToast.reset();
        input.setText("12");
        info.performClick();
        assertEquals("Wrong number", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Expected order is 0003 at 4000, 0000 at 3000, 0001 at 2000 and 0002 at 1000. Zero-length
     * calls show "no answer" when outgoing and "rejected" when incoming, and only a number that
     * has a contact shows a name.
     */
    @Test
    public void callHistoryListsKnownCallsNewestFirst() throws Exception {
        ListView list = page(1, R.id.call_log_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.call_item_number) + "|" + text(row, R.id.call_item_contact) + "|"
                    + text(row, R.id.call_item_duration));
        }
        assertEquals(Arrays.asList("+16502530003||missed", "+16502530000|Anna|30 seconds",
                "+16502530001||no answer", "+16502530002||rejected"), rows);

        // After a stop and a restart the list still has four rows, so reloading does not add
        // duplicate rows.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void callHistoryTapShowsSummaryAndLongTapOpensOrCreatesContact() throws Exception {
        ListView list = page(1, R.id.call_log_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("+16502530000\nAnna\nMountain View, CA", numberInfo());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, annaId), view.getData());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the work posted by the button click runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("+16502530003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /**
     * Names sort as Anna, anna, Bob. Numbers come back without spaces or dashes. The two Bobs
     * become one row holding three numbers. The contact with no number is left out, and only
     * "anna" has a note.
     */
    @Test
    public void contactsWithPhonesAreSortedByNameAndMerged() throws Exception {
        ListView list = page(2, R.id.contact_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactInfo contact = (ContactInfo) list.getAdapter().getItem(i);
            rows.add(contact.getName() + contact.getNumbers() + contact.getNote());
        }
        assertEquals(Arrays.asList("Anna[+16502530000]null", "anna[+442070313000]Plumber",
                "Bob[+12125550101, +12125550102, +12125550103]null"), rows);
    }

    @Test
    public void noteIsSavedWhenItsFieldLosesFocusAndNumberTapShowsSummary() throws Exception {
        ListView list = page(2, R.id.contact_list_view);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Relies on the layout: the row's second child is the note field.
        EditText note = (EditText) row.getChildAt(1);
        View number = ((ViewGroup) row.findViewById(R.id.list_numbers)).getChildAt(0);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        note.requestFocus();
        keyboard.showSoftInput(note, 0);
        note.setText("Colleague");
        // Tapping a number takes focus from the note field, which saves the typed note and hides
        // the keyboard.
        number.performClick();
        assertEquals("Colleague", new NoteDao(activity.getContentResolver()).read(annaId));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        number.performClick();
        assertEquals("+16502530000\nAnna\nColleague\nMountain View, CA", numberInfo());
        row.performLongClick();
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, annaId),
                shadowOf(activity).getNextStartedActivity().getData());

        // Rebinding Anna's row to position 1 while its note field has focus still saves "Friend"
        // under Anna's id.
        note.requestFocus();
        note.setText("Friend");
        list.getAdapter().getView(1, row, list);
        assertEquals("Friend", new NoteDao(activity.getContentResolver()).read(annaId));
    }

    /**
     * Switches the pager to the page and idles, then waits through awaitAdapter until the list's
     * adapter is ready, so callers can read rows straight away.
     */
    private ListView page(int position, int id) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(id);
        awaitAdapter(list);
        return list;
    }

    /**
     * Reads the info text through the decor view, so it works whichever page is current.
     */
    private String numberInfo() {
        return text(activity.getWindow().getDecorView(), R.id.textViewNumberInfo);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
