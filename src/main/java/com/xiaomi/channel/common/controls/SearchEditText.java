/*
 * Sets up an EditText for search input in every constructor.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The one-line text box of the search bars; the keyboard shows a search key in place of enter.
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A single line is set along with the search action so that enter does not insert a new line.
     */
    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
