/*
 * Marks the empty-value hint on an empty tag row as clickable; it holds the adapter, but clicking
 * it does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.text.style.ClickableSpan;
import android.view.View;

class EmptyValueSpan extends ClickableSpan {
    final NameCardAdapter adapter;

    EmptyValueSpan(NameCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
