/*
 * Clickable span that opens its URL with an ACTION_VIEW intent when tapped in a
 * ClickPreventableTextView, after marking the view's next click as suppressed.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.ui.ClickPreventableTextView;

final class UrlClickableSpan extends ClickableSpan {
    UrlClickableSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (!((ClickPreventableTextView) widget).isInTouch()) {
            ((ClickPreventableTextView) widget).suppressNextClick();
            String url = this.url;
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            Uri webpage = Uri.parse(url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                context.startActivity(intent);
            } catch (Exception e) {
                MyLog.warn(e.getMessage());
            }
        }
    }

    final String url;
    final Context context;
}
