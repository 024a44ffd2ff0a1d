/*
 * Handles the choice made in the share dialog for a shared intent. Item 0 posts the shared text or
 * image to the wall list tab, and item 1 opens recipient selection and keeps the shared content on
 * the activity until a result comes back. The MIME type prefix picks the text or image path, and
 * any other type gets a "not supported" toast. An image is read from EXTRA_STREAM and is handled
 * only for "content" and "file" URIs.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel_mface.R;

/**
 * Listener for the share dialog: posts the shared text or image to the wall,
 * or sends it to selected recipients.
 */
class ShareIntentDialogListener implements DialogInterface.OnClickListener {
    final XMTabActivity activity;
    final Intent intent;

    ShareIntentDialogListener(XMTabActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only choices 0 and 1 are handled; any other index does nothing.
        if (which == 0) {// 吐槽
            String type = intent.getType();
            // Matching is done on the type's prefix, so "text/plain" and "text/html" both take the
            // text path.
            if (type.startsWith("text")) {
                // Switching to tab index 3 first makes the wall list tab the current one before it
                // gets the shared content.
                XMTabActivity.tabHost.setCurrentTab(3);
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                // A missing EXTRA_TEXT becomes an empty prefill, so the post editor still opens.
                if (text == null)
                    text = "";
                ((WallListActivity) XMTabActivity.getTabActivity(WallListActivity.class))
                        .openPostWithPrefill(text);
            } else if (type.startsWith("image")) {
                XMTabActivity.tabHost.setCurrentTab(3);
                // An image share without EXTRA_STREAM only switches tabs and publishes nothing.
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String path = null;
                    Log.e("miliao", "" + uri);
                    String scheme = uri.getScheme();
                    if (scheme.equals("content")) {
                        // A content URI is turned into a file path by the attachment helper, and
                        // only its first result is used; a null result leaves path null.
                        String[] results = AttachmentUtil.resolveUriPaths(activity,
                                2, uri);
                        if(results != null) {
                            path = results[0];
                        }
                    } else if (scheme.equals("file")) {
                        path = uri.getPath();
                    }
                    // Nothing is published when no path could be resolved, for example with a
                    // scheme other than "content" or "file".
                    if (!TextUtils.isEmpty(path)) {
                        ((WallListActivity) XMTabActivity.getTabActivity(WallListActivity.class))
                                .publishImagePath(path);
                    }
                }
            } else {
                Toast.makeText(activity, R.string.file_format_not_supported, Toast.LENGTH_SHORT).show();
            }
        } else if (1 == which) {// 发给朋友
            Intent selectIntent = XMTabActivity.createIntent(activity, RecipientsSelectActivity.class);
            String type = intent.getType();
            if (type.startsWith("text")) {
                // The text is kept on the activity because the chosen recipients arrive later,
                // through startActivityForResult.
                activity.pendingShareText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // DEFAULT_MAX_SELECTION is passed as the request code of the recipient picker.
                activity.startActivityForResult(selectIntent,
                        RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
            } else if (type.startsWith("image")) {
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String scheme = uri.getScheme();
                    // Both accepted schemes store the raw URI without resolving it; any other
                    // scheme starts no picker and stores nothing.
                    if (scheme.equals("content")) {
                        activity.pendingShareUri = uri;
                        activity.startActivityForResult(selectIntent,
                                RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
                    } else if (scheme.equals("file")) {
                        activity.pendingShareUri = uri;
                        activity.startActivityForResult(selectIntent,
                                RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
                    }
                }
            } else {
                Toast.makeText(activity, R.string.file_format_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
