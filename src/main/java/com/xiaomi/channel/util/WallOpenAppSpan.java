/*
 * A clickable span for a wall item that acts on the item's verb. "open_app" looks up the stored
 * open-app info and opens the app or shows a dialog. "open_url" opens the item's object in
 * OpenAppWebView. Any other verb does nothing. As in WallIntentSpan, clicks during a touch are
 * ignored and the next click is suppressed.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel.openApp.OpenAppWebView;
import com.xiaomi.channel.ui.ClickPreventableTextView;
import com.xiaomi.channel_mface.R;

/**
 * ClickableSpan for wall, opening an open app or a web page.
 */
final class WallOpenAppSpan extends ClickableSpan {
    final WallUtils$WallItemData wallItem;
    final Context context;

    WallOpenAppSpan(WallUtils$WallItemData wallItem, Context context) {
        this.wallItem = wallItem;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The view must be a ClickPreventableTextView, or the cast throws.
        if (!((ClickPreventableTextView)v).isInTouch()) {
            ((ClickPreventableTextView)v).suppressNextClick();
            if ("open_app".equalsIgnoreCase(wallItem.metaData.verb)) {
                OpenAppInfo appInfo = WifiMessage.OpenAppList.getOpenAppInfo(context, wallItem.metaData.appId);
                // When no info is stored for the appId, a dialog says the app is still being
                // built.
                if (appInfo == null) {
                    (new AlertDialog.Builder(context)).setMessage(R.string.app_building)
                            .setPositiveButton(R.string.ok_button, null).create().show();
                } else {
                    // An empty packageType means an authorized open, and "incr" means a local app
                    // that must already be downloaded. Any other packageType does nothing. Both
                    // open calls pass "w" and cast the context, so the span needs an Activity
                    // context.
                    if (TextUtils.isEmpty(appInfo.packageType)) {
                        OpenAppUtils.openAppAuthorized((Activity) context, null, null, "w", wallItem.metaData.appId, wallItem.metaData.data);
                    } else if ("incr".equals(appInfo.packageType)) {
                        if (OpenAppUtils.isAppDownloaded(context, appInfo)) {
                            OpenAppUtils.openLocalApp((Activity) context, null, null, "w", wallItem.metaData.appId, wallItem.metaData.data);
                        } else {
                            (new AlertDialog.Builder(context)).setMessage(context.getString(R.string.app_need_to_install, appInfo.appName))
                                    .setPositiveButton(R.string.ok_button, null).create().show();
                        }
                    }
                }
            } else if ("open_url".equalsIgnoreCase(wallItem.metaData.verb)) {
                // The URL comes from metaData.object and is passed as "share_url", with "key_type"
                // set to 1.
                Intent sharePageIntent = new Intent(context, OpenAppWebView.class);
                sharePageIntent.putExtra("share_url", wallItem.metaData.object);
                sharePageIntent.putExtra("key_type", 1);
                context.startActivity(sharePageIntent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
