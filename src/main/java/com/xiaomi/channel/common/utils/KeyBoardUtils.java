/*
 * Shows and hides the soft keyboard for an EditText. Showing requests focus and then posts a
 * runnable to the field, so the work runs later from its queue, while hiding asks the input method
 * service to drop input from the field's window.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class KeyBoardUtils {

    public static void showKeyboard(Context context, EditText et) {
        et.requestFocus();
        final EditText editText = et;
        final Context editContext = context;
        et.post(new ShowKeyboardRunnable(editContext, editText));
    }

    public static void hideKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
}
