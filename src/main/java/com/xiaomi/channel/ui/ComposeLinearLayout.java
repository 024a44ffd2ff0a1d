/*
 * A LinearLayout that passes each size change, after the superclass has handled it, to at most one
 * listener. With no listener set, the layout behaves like a plain LinearLayout.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ComposeLinearLayout extends LinearLayout{

    private OnSizeChangedListener sizeChangedListener;

    public ComposeLinearLayout(Context context) {
        super(context);
    }

    public ComposeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener, and passing null stops the forwarding.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.sizeChangedListener != null)
            this.sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public abstract interface OnSizeChangedListener
    {
      public abstract void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
