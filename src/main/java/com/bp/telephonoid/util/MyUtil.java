package com.bp.telephonoid.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MyUtil {

    /**
     * Hides the soft keyboard and takes the focus off the focused field, so that it sees the loss
     * of focus.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        View focused = view.getRootView().findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
