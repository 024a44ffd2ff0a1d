/*
 * A link span for a wall item. If the item's target app is installed, it launches that app by
 * action and package; if not, it opens the item's apk path with ACTION_VIEW. A click is handled
 * only while the hosting ClickPreventableTextView is not in a touch.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.ClickPreventableTextView;
import com.xiaomi.channel_mface.R;

/**
 * ClickableSpan for wall items, calling the target app's Intent
 * or opening its apk link when the app isn't installed.
 */
final class TopicAddressWallIntentSpan extends ClickableSpan {
    final WallUtils$WallItemData wallItem;
    final Context context;

    TopicAddressWallIntentSpan(Context context, WallUtils$WallItemData wallItem) {
        this.context = context;
        this.wallItem = wallItem;
    }

    @Override
    public void onClick(View widget) {
        // The widget is cast, so this span must be set on a ClickPreventableTextView; any other
        // view throws ClassCastException.
        if (!((ClickPreventableTextView)widget).isInTouch()) {
            ((ClickPreventableTextView)widget).suppressNextClick();
            if (CommonUtils.isPackageInstalled(context, wallItem.metaData.target.app)) {
                Intent intent = new Intent(wallItem.metaData.target.action);
                // setPackage limits resolution to the target app, so another app that handles the
                // same action is never chosen.
                intent.setPackage(wallItem.metaData.target.app);
                if (!CommonUtils.isIntentAvailable(context, intent)) {
                    Toast.makeText(context, R.string.unsupported_intent,
                                   Toast.LENGTH_SHORT).show();
                } else {
                    // The item's extra is attached only on this launch path, after the
                    // availability check has passed.
                    intent.putExtra("extra_from_wall", wallItem.metaData.target.extra);
                    context.startActivity(intent);
                }
            } else {
                // app not installed: view its apk link.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(wallItem.metaData.target.apkPath));
                // The apk path is parsed as given, with no check that any app can view it.
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
