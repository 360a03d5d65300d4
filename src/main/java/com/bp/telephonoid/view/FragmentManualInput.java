/*
 * Shows a screen where the user types a phone number and taps an info button to see a summary of
 * it. The button's listener reads the input field from the hosting activity. It parses the text
 * with libphonenumber, using the device locale's country as the default region, and writes
 * MyNumberUtil's summary into the activity's info text view. Numbers that fail to parse, or that
 * parse to an unknown type, produce a toast instead.
 */
package com.bp.telephonoid.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.util.MyNumberUtil;
import com.bp.telephonoid.util.MyToast;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class FragmentManualInput extends Fragment {
    /**
     * Holds the one fragment object that getInstance hands out for the life of the process.
     */
    private static FragmentManualInput instance;
    private final static String TAG = FragmentManualInput.class.getSimpleName();

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static FragmentManualInput getInstance() {
        if (instance == null)
            instance = new FragmentManualInput();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_input, null);
        view.setOnClickListener(new HideKeyboardOnClick());

        Button btInfo = (Button) view.findViewById(R.id.bt_info);
        btInfo.setOnClickListener(btInfoOnClickListener());

        return view;
    }

    private View.OnClickListener btInfoOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Number input text field
                EditText numberInput = (EditText) getActivity().findViewById(R.id.number_input);
                // Blank or whitespace-only input is only logged, so nothing on screen changes.
                if (StringUtils.isNotBlank(numberInput.getText())) {
                    String defaultCountry = Locale.getDefault().getCountry();

                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    try {
                        // The default region is used only for numbers written without a leading
                        // plus and country code. Keeping the raw input lets the summary be built
                        // from the text exactly as typed.
                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parseAndKeepRawInput(numberInput.getText().toString(), defaultCountry);
                        // A number can parse yet match no known pattern for its region.
                        // getNumberType then reports UNKNOWN, and the same wrong-number toast as
                        // for a parse failure is shown.
                        if (!PhoneNumberUtil.PhoneNumberType.UNKNOWN.equals(phoneNumberUtil.getNumberType(phoneNumber))) {
                            // Set summary text
                            TextView tw = (TextView) getActivity().findViewById(R.id.textViewNumberInfo);
                            tw.setText(MyNumberUtil.getSummary(phoneNumber.getRawInput(), view.getContext()));
                        } else {
                            Resources resources = view.getResources();
                            MyToast.show(view.getContext(), resources.getString(R.string.wrong_number));
                        }
                    } catch (NumberParseException e) {
                        Resources resources = view.getResources();
                        MyToast.show(view.getContext(), resources.getString(R.string.wrong_number));
                        // The user sees only the toast; the typed text and the exception go to the
                        // log.
                        Log.e(TAG, "NumberParseException while parsing number: " + numberInput.getText(), e);
                    }

                } else {
                    Log.i(TAG, "Empty number was entered");
                }
            }
        };
    }
}
