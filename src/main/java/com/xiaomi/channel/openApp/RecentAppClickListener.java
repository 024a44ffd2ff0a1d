/*
 * Handles a tap on a recent app icon by building the install-or-update dialog from the item's
 * icon, title, size and description. The download button is relabeled with the install string, and
 * the dialog is shown at a fixed width of 280 dp. The download and cancel buttons get
 * InstallDownloadClickListener and InstallCancelClickListener, each given this listener and the
 * dialog.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class RecentAppClickListener implements View.OnClickListener {
    final OpenAppItem item;
    final OpenAppInfo appInfo;
    final RecentAppAdapter adapter;

    RecentAppClickListener(RecentAppAdapter adapter, OpenAppItem item, OpenAppInfo appInfo) {
        this.adapter = adapter;
        this.item = item;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View view) {
        LayoutInflater li = ((Activity) adapter.context).getLayoutInflater();
        View dialogView = li.inflate(R.layout.install_or_update_dialog, null, false);
        ((ImageView) dialogView.findViewById(R.id.icon)).setImageDrawable(item.icon);
        ((TextView) dialogView.findViewById(R.id.app_name)).setText(item.title);
        ((TextView) dialogView.findViewById(R.id.app_size)).setText("(" + appInfo.size + ")");
        ((TextView) dialogView.findViewById(R.id.app_desc)).setText(appInfo.appDesc);
        TextView downloadTextView = (TextView) dialogView.findViewById(R.id.download);
        // The same layout serves updates, so its download button is relabeled here to the install
        // text.
        downloadTextView.setText(R.string.app_anzhuang);
        Dialog dialog = new Dialog(adapter.context, R.style.Theme_EmptyDialog);
        dialog.setContentView(dialogView);
        // The container is looked up after setContentView, when it becomes part of the dialog's
        // view tree.
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Density 3.0 gives 280 * 3.0 = 840 px.
        layoutParams.width = (int) (280 * (adapter.context.getResources().getDisplayMetrics().density));
        container.setLayoutParams(layoutParams);
        dialogView.findViewById(R.id.download).setOnClickListener(
                new InstallDownloadClickListener(this, dialog));
        dialogView.findViewById(R.id.cancel).setOnClickListener(
                new InstallCancelClickListener(this, dialog));
        dialog.show();
    }
}
