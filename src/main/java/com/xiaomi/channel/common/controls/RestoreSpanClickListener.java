/*
 * Redo click handler: in mode 0 it pops the span last pushed by the undo handler and appends it to
 * the text input as one character; in every mode it refreshes the buttons.
 */
package com.xiaomi.channel.common.controls;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

class RestoreSpanClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    RestoreSpanClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.currentMode == 0) {
            // Needs a non-empty undoStack.
            ImageSpan span = activity.undoStack.pop();
            SpannableString ss = new SpannableString("a");
            ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.activity.textInput.append(ss);
        }
        this.activity.updateButtonStates();
    }

}
