/*
 * Saves the current work as an image and returns its path to the caller. Mode 1 exports the
 * graffiti view; otherwise the text input's background and its image spans are redrawn onto a
 * fresh bitmap, laid out line by line like the text. The file is written at quality 70, the result
 * is OK with the path or CANCELED on failure, and the activity finishes either way.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;

class SaveSignatureClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    SaveSignatureClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;

        if (this.activity.currentMode == 1) {
            bitmap = this.activity.graffitiView.exportBitmap();
        } else {
            Editable e = this.activity.textInput.getText();
            int bWidth = this.activity.textInput.getWidth();
            // Height is lines times line height plus vertical padding, e.g. 3 lines of 100 with 20
            // and 20 padding gives 340.
            int bHeight = this.activity.textInput.getLineCount() * this.activity.pendingIndex + this.activity.textInput.getPaddingTop() + this.activity.textInput.getPaddingBottom();

            ImageSpan[] spans = e.getSpans(0, e.length(), ImageSpan.class);

            bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, 1)); // enable anti-aliasing
            Rect rect = new Rect(0, 0, this.activity.textInput.getWidth(), this.activity.textInput.getHeight());
            // The input's background must be a BitmapDrawable, or the cast throws.
            Bitmap texBitMap = ((android.graphics.drawable.BitmapDrawable) this.activity.textInput.getBackground()).getBitmap();

            c.drawBitmap(texBitMap, null, rect, null);

            Rect srcRect = new Rect();
            Rect dstRect = new Rect();

            int startX = this.activity.textInput.getPaddingLeft();
            // startY is a baseline: each stamp is drawn with its bottom on it, and the first one
            // sits one line height below the top padding.
            int startY = this.activity.pendingIndex;

            startY += this.activity.textInput.getPaddingTop();

            for (int q = 0; q < spans.length; q++) {
                Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((ImageSpan) spans[q]).getDrawable()).getBitmap();
                int stampW = b.getWidth();
                int stampH = b.getHeight();
                srcRect.set(0, 0, stampW, stampH);

                // A stamp that would pass the right padding wraps to a new line, e.g. width 600,
                // padding 20, x 550 and stamp 50: 600 > 580, so it starts again at the left
                // padding one line lower.
                if (startX + stampW > this.activity.textInput.getWidth() - this.activity.textInput.getPaddingRight()) {
                    startX = this.activity.textInput.getPaddingLeft();
                    startY += this.activity.pendingIndex;
                }

                dstRect.set(startX, startY - stampH, startX + stampW, startY);
                c.drawBitmap(b, srcRect, dstRect, null);
                startX += stampW;


            }
        }

        String file = CommonUtils.buildFilePath(this.activity.getSaveDir(), "hw.jpg");

        if (CommonUtils.saveBitmap(bitmap, file, this.activity.getCompressFormat(), 70)) {
            Intent intent = new Intent();

            intent.putExtra(AbstractHandWriteActivity.extPath, file);
            this.activity.setResult(Activity.RESULT_OK, intent);
        } else {
            this.activity.setResult(Activity.RESULT_CANCELED);
        }

        this.activity.finish();
    }

}
