/*
 * Clickable span that opens the dialer prefilled with the stored number when tapped, after marking
 * the view's next click as suppressed. The widget is cast to ClickPreventableTextView, so the span
 * must only be attached to that view type. ACTION_DIAL only fills in the number; the user still
 * places the call.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xiaomi.channel.ui.ClickPreventableTextView;

final class PhoneClickableSpan extends ClickableSpan {
    PhoneClickableSpan(String phone, Context context) {
        this.phone = phone;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (!((ClickPreventableTextView) widget).isInTouch()) {
            ((ClickPreventableTextView) widget).suppressNextClick();
            Uri number = Uri.parse("tel:" + phone);
            Intent dial = new Intent(Intent.ACTION_DIAL, number);
            context.startActivity(dial);
        }
    }

    final String phone;
    final Context context;
}
