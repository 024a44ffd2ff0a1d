/*
 * Clickable text span that forwards taps on its range to a plain View.OnClickListener and passes
 * along the widget showing the text.
 */
package com.xiaomi.channel.common.utils;

import android.text.style.ClickableSpan;
import android.view.View;

final class LinkClickSpan extends ClickableSpan {
    final View.OnClickListener listener;

    LinkClickSpan(View.OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
