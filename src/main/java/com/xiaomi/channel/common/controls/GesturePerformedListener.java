/*
 * Turns each finished gesture into a bitmap and appends it to the text input as a one-character
 * image span. The glyph is sized against a line height of one seventh of the input's inner height,
 * and the text is held to seven lines.
 */
package com.xiaomi.channel.common.controls;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.xiaomi.channel.common.StringResources;

class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {

    final AbstractHandWriteActivity activity;

    GesturePerformedListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    public void onGesturePerformed(GestureOverlayView overlayView, Gesture gesture) {
        if (gesture.getStrokesCount() > 0) {
            RectF bounds = gesture.getBoundingBox(); // Get Gesture dimensions
            // Line height: the inner height split into seven lines, e.g. height 740 with 20
            // padding top and bottom gives 700 / 7 = 100.
            this.activity.pendingIndex = (this.activity.textInput.getHeight() - this.activity.textInput.getPaddingBottom() - this.activity.textInput.getPaddingTop()) / 7;

            int w = (int) bounds.width();
            int h = (int) bounds.height();
            int limit = this.activity.getResources().getDimensionPixelSize(StringResources.gesture_min_size);

            // Both sides under the minimum size make a small square a third of a line wide, e.g.
            // 33 by 33 for a line of 100.
            if (w < limit && h < limit) {
                w = this.activity.pendingIndex / 3;
                h = this.activity.pendingIndex / 3;
            } else {
                int minWidth = this.activity.pendingIndex / 3;

                // Wider than tall gives a full-line square; taller keeps the aspect ratio at full
                // line height with a width of at least a third of a line, e.g. 40 by 200 scales to
                // 20, raised to 33, by 100.
                if (w > h) {
                    w = this.activity.pendingIndex;
                    h = this.activity.pendingIndex;
                } else {
                    int newWidth = (int) (w * ((float) this.activity.pendingIndex / (float) h));

                    w = (newWidth >= minWidth) ? newWidth : minWidth;
                    h = this.activity.pendingIndex;
                }
            }

            int strokeWidth = this.activity.getResources().getDimensionPixelSize(StringResources.gesture_stroke_width);
            int strokeColor = this.activity.getResources().getColor(this.activity.graffitiColorResIds[this.activity.gestColorIndex]);

            Bitmap bitmap = gesture.toBitmap(w, h, strokeWidth, strokeColor);
            SpannableString ss = new SpannableString("a");

            ImageSpan span = new ImageSpan(this.activity, bitmap, ImageSpan.ALIGN_BOTTOM);
            ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.activity.textInput.append(ss);

            // An append that wraps onto an eighth line is taken back by deleting the last
            // character, and the cursor moves to the end.
            if (this.activity.textInput.getLineCount() > 7) {
                this.activity.textInput.setText(this.activity.textInput.getEditableText().delete(this.activity.textInput.getEditableText().toString().length() - 1,
                  this.activity.textInput.getEditableText().toString().length()));
                this.activity.textInput.setSelection(this.activity.textInput.length());
            }

            // A new glyph empties the spans kept for restore, so restore only brings back
            // deletions made since the last gesture.
            this.activity.undoStack.clear();
            this.activity.updateButtonStates();
        }
    }

}
