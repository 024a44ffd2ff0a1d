/*
 * Undo click handler: in mode 1 it undoes the last graffiti step; otherwise it removes the last
 * character of the text input and pushes an image span onto undoStack, so the restore handler can
 * append it again.
 */
package com.xiaomi.channel.common.controls;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;

class DeleteSpanClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    DeleteSpanClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.currentMode == 1) {
            this.activity.graffitiView.undo();
        } else {
            Editable e = this.activity.textInput.getEditableText();
            ImageSpan[] spans = e.getSpans(0, e.length(), ImageSpan.class);
            // Needs at least one character in the text, since length - 1 would otherwise be
            // negative.
            ImageSpan span = spans[e.length() - 1];
            this.activity.undoStack.push(span);
            e.delete(e.length() - 1, e.length()); // Delete last character
        }
        this.activity.updateButtonStates();
    }

}
