/*
 * Marks the add-item row's tap-to-set text as clickable; it keeps its adapter, but clicking it
 * does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.text.style.ClickableSpan;
import android.view.View;

class AddItemSpan extends ClickableSpan {
    final NameCardAdapter adapter;

    AddItemSpan(NameCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
