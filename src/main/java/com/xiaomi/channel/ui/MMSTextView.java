/*
 * A TextView that keeps a finger press only when it lands on a link (a ClickableSpan) and
 * otherwise returns false, so the press goes to the views behind it. Every touch action other than
 * press-down goes to the standard TextView handling. If following a link finds no app to handle
 * it, a toast is shown instead of a crash. setText also makes the view unfocusable after every
 * text change.
 */
package com.xiaomi.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

public class MMSTextView extends TextView {

    public MMSTextView(Context context) {
        super(context);
    }
    
    public MMSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        
        try{
            // The label lets the span loop below leave the whole switch at once when a link is
            // hit.
            touch: switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Layout mlayout = this.getLayout();
                    // With no layout yet, offsets can't be worked out, so the normal handling
                    // decides.
                    if (mlayout == null) {
                        result = super.onTouchEvent(event);
                        break;
                    }
                    CharSequence text = this.getText();
                    if (text instanceof Spannable) {
                        int off = Integer.MAX_VALUE;

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Turns view coordinates into layout coordinates, e.g. x = 50 with 10 px
                        // left padding and no scroll gives 40.
                        x -= this.getTotalPaddingLeft();
                        y -= this.getTotalPaddingTop();

                        x += this.getScrollX();
                        y += this.getScrollY();

                        Layout layout = this.getLayout();
                        int line = layout.getLineForVertical(y);

                        // The character offset under the finger, compared below with each link's
                        // span range.
                        off = layout.getOffsetForHorizontal(line, x);

                        Spannable buffer = (Spannable) text;

                        // The instanceof check in the loop always holds, since only ClickableSpan
                        // instances are asked for.
                        Object[] spans = buffer.getSpans(0, text.length(), ClickableSpan.class);
                        for (Object span : spans) {

                            if (span instanceof ClickableSpan) {
                                ClickableSpan link = (ClickableSpan) span;

                                int linkStart = buffer.getSpanStart(link);
                                int linkEnd = buffer.getSpanEnd(link);

                                // only a press on a link is handled by the text view
                                if (off >= linkStart && off <= linkEnd) {
                                    result = super.onTouchEvent(event);
                                    break touch;
                                }

                            }

                        }
                    }
                    // Reached when the text isn't spannable or no link covers the offset;
                    // returning false on press-down means this view gets no further events for
                    // that gesture.
                    result = false;
                }
                break;

                default: {
                    // Moves, releases and cancels are handled normally, so a link press that
                    // started above completes as a click.
                    result = super.onTouchEvent(event);
                }
                break;
            }
        } catch (ActivityNotFoundException e) {
            // Shown through the application context, so the toast does not depend on this view's
            // context.
            Toast.makeText(AppGlobals.getApplication(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.TextView#setText(java.lang.CharSequence,
     * android.widget.TextView.BufferType)
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Called after every text change, so the view stays unfocusable whatever text or links are
        // set.
        this.setFocusable(false);
    }
}
