/*
 * Marks the external account name on a name card row as clickable; clicking it does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.text.style.ClickableSpan;
import android.view.View;

class ExternalIdSpan extends ClickableSpan {
    final NameCardAdapter adapter;

    ExternalIdSpan(NameCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
