/*
 * Lets any View appear inline in text by rendering it to a bitmap. The view is wrapped in a
 * FrameLayout with the drawing cache enabled; each getDrawable call measures it at its natural
 * size, lays it out and wraps the cached bitmap. getSize then rewrites the font metrics so the
 * image sits two thirds above the baseline.
 */
package com.xiaomi.channel.common.span;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;

public class ViewSpan extends DynamicDrawableSpan {
    /**
     * A zero-size unspecified spec lets the view take whatever size it asks for.
     */
    private static final int UNSPECIFIED_SPEC = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    private final Context context;
    private final Resources resources;
    private final FrameLayout container;

    public ViewSpan(Context context, View view) {
        this.context = context;
        resources = this.context.getResources();
        container = new FrameLayout(context);
        container.addView(view);
        container.setDrawingCacheEnabled(true);
    }

    @Override
    public Drawable getDrawable() {
        container.measure(UNSPECIFIED_SPEC, UNSPECIFIED_SPEC);
        container.layout(0, 0, container.getMeasuredWidth(),
                container.getMeasuredHeight());

        Bitmap bitmap = container.getDrawingCache();
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        int size = super.getSize(paint, text, start, end, fm);
        if (fm != null) {
            // Bottom 10 and ascent -20 give height 30, so ascent becomes -20 and descent 10, and
            // top and bottom follow them.
            int height = fm.bottom - fm.ascent;
            fm.ascent = -(int) ((double) height / 3 * 2);
            fm.descent = (int) ((double) height / 3 * 1);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return size;
    }

}
