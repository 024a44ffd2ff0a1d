/*
 * Clickable span that opens a mail composer addressed to the stored email when tapped. The widget
 * is cast to ClickPreventableTextView, so the span must only be attached to text shown by that
 * view type. If no app handles mailto, a short toast is shown instead.
 */
package com.xiaomi.channel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.ui.ClickPreventableTextView;
import com.xiaomi.channel_mface.R;

final class EmailClickableSpan extends ClickableSpan {
    EmailClickableSpan(String email, Context context) {
        this.email = email;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Acts only when the view reports it is not in a touch. It marks the view's next click as
        // suppressed before launching.
        if (!((ClickPreventableTextView) widget).isInTouch()) {
            ((ClickPreventableTextView) widget).suppressNextClick();
            try {
                Uri emailaddr = Uri.parse("mailto:" + email);
                // ACTION_SENDTO with a mailto: URI limits the matching apps to those that handle
                // that scheme.
                Intent email = new Intent(Intent.ACTION_SENDTO, emailaddr);
                context.startActivity(email);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AppGlobals.getApplication(), R.string.no_email_client,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    final String email;
    final Context context;
}
