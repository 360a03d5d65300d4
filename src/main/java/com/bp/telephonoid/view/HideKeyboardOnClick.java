package com.bp.telephonoid.view;

import android.view.View;

import com.bp.telephonoid.util.MyUtil;

/**
 * Hides the soft keyboard when the view is tapped.
 */
public class HideKeyboardOnClick implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        MyUtil.hideKeyboard(view);
    }
}
