/*
 * Builds the multi-line text shown about a number. The first line is the number as given. Next
 * come the name and note of the contact that has the number, when there is one, read through
 * ContactDao and NoteDao. Last come the location and carrier that libphonenumber's offline data
 * gives. The default locale is both the region used to read numbers without a country code and the
 * language of those descriptions.
 */
package com.bp.telephonoid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.bp.telephonoid.dao.ContactDao;
import com.bp.telephonoid.dao.NoteDao;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the text shown about a phone number.
 */
public class MyNumberUtil {
    private final static String TAG = MyNumberUtil.class.getSimpleName();

    /**
     * A line each for the number as given, its contact's name and note, its location and its
     * carrier. Unknown parts are left out.
     */
    public static String getSummary(String number, Context context) {
        StringBuilder sb = new StringBuilder(number);
        ContentResolver contentResolver = context.getContentResolver();
        ContactDao contactDao = new ContactDao(contentResolver);
        // The id is looked up first, and the name and note are read only when a contact matches,
        // so an unknown number costs one query.
        String contactId = contactDao.findIdByNumber(number);
        if (contactId != null) {
            appendLine(sb, contactDao.findNameByNumber(number));
            appendLine(sb, new NoteDao(contentResolver).read(contactId));
        }

        Locale locale = Locale.getDefault();
        try {
            // A number starting with + is parsed by its own country code; other numbers are read
            // as numbers of the locale's country. When parsing fails, the exception is logged and
            // the text built so far is returned. For example, "wrong" yields just "wrong".
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, locale.getCountry());
            appendLine(sb, PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, locale));
            appendLine(sb, PhoneNumberToCarrierMapper.getInstance().getNameForNumber(phoneNumber, locale));
        } catch (NumberParseException e) {
            Log.w(TAG, "Number without location: " + number, e);
        }
        return sb.toString();
    }

    /**
     * Skips null and blank values, so an empty location or carrier adds no empty line.
     */
    private static void appendLine(StringBuilder sb, String line) {
        if (StringUtils.isNotBlank(line)) {
            sb.append('\n').append(line);
        }
    }
}
