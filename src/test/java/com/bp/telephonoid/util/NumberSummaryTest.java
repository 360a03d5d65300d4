/*
 * Robolectric tests of NoteDao, ContactDao and MyNumberUtil.getSummary. Before each test the stub
 * contacts provider is registered and seeded with one contact named Anna.
 */
package com.bp.telephonoid.util;

import static com.bp.telephonoid.stubs.PhoneProviderStub.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Data;

import com.bp.telephonoid.dao.ContactDao;
import com.bp.telephonoid.dao.NoteDao;
import com.bp.telephonoid.stubs.PhoneProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberSummaryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private String annaId;

    @Before
    public void setUp() {
        PhoneProviderStub.register();
        annaId = addContact(resolver, "Anna", "+44 7400 123456");
    }

    /**
     * The first update finds no note row and inserts one under Anna's raw contact. The second
     * update finds that row and overwrites it.
     */
    @Test
    public void noteUpdateInsertsTheFirstNoteThenReplacesIt() {
        NoteDao noteDao = new NoteDao(resolver);
        assertNull(noteDao.read(annaId));
        noteDao.update("first", annaId);
        noteDao.update("second", annaId);
        assertEquals("second", noteDao.read(annaId));
        // Counting every note row in the Data table checks that the second update replaced the
        // first note and did not insert a second row.
        Cursor notes = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", new String[]{Note.CONTENT_ITEM_TYPE}, null);
        assertEquals(1, notes.getCount());
        notes.close();
    }

    @Test
    public void contactIsFoundByItsNumberOnlyWhenOneHasIt() {
        ContactDao contactDao = new ContactDao(resolver);
        // The stored number has spaces but the lookup number does not, so this checks that the
        // phone lookup matches numbers however they are formatted.
        assertEquals(annaId, contactDao.findIdByNumber("+447400123456"));
        assertEquals("Anna", contactDao.findNameByNumber("+44 7400 123456"));
        // A blank or null number returns null before any query is made.
        assertNull(contactDao.findIdByNumber(" "));
        assertNull(contactDao.findNameByNumber(null));
        assertNull(contactDao.findIdByNumber("+44 7400 654321"));
    }

    @Test
    public void summaryHasALineForEachKnownPart() {
        new NoteDao(resolver).update("Plumber", annaId);
        // Each known part adds one line in a fixed order: the number, the name, the note, the
        // location, then the carrier.
        assertEquals("+44 7400 123456\nAnna\nPlumber\nUnited Kingdom\nThree", MyNumberUtil.getSummary("+44 7400 123456", app));
        // No contact has this number, so there is no name or note line. There is also no carrier
        // line, because the carrier lookup gives nothing for this number.
        assertEquals("+1 650-253-0000\nMountain View, CA", MyNumberUtil.getSummary("+1 650-253-0000", app));
        addContact(resolver, "Long", "1234567890123456789012");
        // This 22-digit number matches a contact but gets no location or carrier line, so the
        // summary is the number and the name.
        assertEquals("1234567890123456789012\nLong", MyNumberUtil.getSummary("1234567890123456789012", app));
        // Text that cannot be parsed comes back unchanged with no extra lines.
        assertEquals("wrong", MyNumberUtil.getSummary("wrong", app));
    }
}
