package com.xiaomi.channel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports every size change, for example a keyboard resize, to one optional
 * listener.
 */
public class ComposeLinearLayout extends LinearLayout{

    private ComposeLinearLayout$OnSizeChangedListener sizeChangedListener;

    public ComposeLinearLayout(Context paramContext) {
        super(paramContext);
    }

    public ComposeLinearLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void setOnSizeChangedListener(ComposeLinearLayout$OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * Arguments are new width, new height, old width, old height; the listener runs after the base
     * handling.
     */
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        if (this.sizeChangedListener != null)
            this.sizeChangedListener.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
