/*
 * Web view client that shows the activity's progress bar while a page loads and routes links: sms
 * links and the second custom scheme go to an outside activity, and everything else loads in this
 * view.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShareWebViewClient extends WebViewClient {

    final WebShareActivity activity;

    ShareWebViewClient(WebShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.activity.pb.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // about:blank is ignored in any letter case, while the scheme checks below match case
        // exactly.
        if (!url.equalsIgnoreCase("about:blank")) {
            // intercept SMS
            if (url.startsWith("sms:")) {
                Uri number = Uri.parse(url);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, number);
                this.activity.startActivity(sendIntent);
            } else if (url.startsWith("miliao:")) {
                Uri dest = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, dest);
                this.activity.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
        }

        // Always true, so the web view never loads a link by itself; each load goes through the
        // branches above.
        return true;
    }

}
