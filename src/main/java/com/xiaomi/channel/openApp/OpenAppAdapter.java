/*
 * Feeds OpenAppDialog's grid from the dialog's items list, adding one trailing add cell when
 * showAddButton is set. Each getView call resets a recycled cell, then fills it as a menu entry,
 * the add cell or an app cell. App cells get a fresh InstallCallback and DownloadCallback bound to
 * that cell's views. If a task for the app already exists, these are reattached and the cell shows
 * its progress and its running or paused state. All shared state (items, flags, inflater, context)
 * is read through owner.
 */
package com.xiaomi.channel.openApp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.NetworkCallback;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class OpenAppAdapter extends BaseAdapter {
    final OpenAppDialog owner;

    public OpenAppAdapter(OpenAppDialog dialog) {
        super();
        owner = dialog;
    }

    @Override
    public int getCount() {
        // With the add button, 4 items give a count of 5, and position 4 is the add cell.
        return owner.showAddButton ? owner.items.size() + 1 : owner.items.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        if (newView == null) {
            newView = owner.inflater.inflate(R.layout.miworldlist, null);
        }
        ImageView icon = (ImageView) newView.findViewById(R.id.open_app_item_img);
        icon.setBackgroundDrawable(null);
        TextView title = (TextView) newView.findViewById(R.id.open_app_item_title);
        View dotNew = newView.findViewById(R.id.new_btn);
        ProgressBar progressBar = (ProgressBar) newView.findViewById(R.id.downloading_progress);
        View mask = newView.findViewById(R.id.download_shade);

        // Views are recycled, so listeners, progress bar, shade and new dot are cleared before
        // being set again; otherwise a reused cell would keep the previous app's state.
        newView.setOnClickListener(null);
        newView.setOnLongClickListener(null);

        progressBar.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        dotNew.setVisibility(View.GONE);

        Object rawItem = null;
        // Only positions before the add cell index into items; for the add cell rawItem stays
        // null.
        if (position < (owner.showAddButton ? getCount() - 1 : getCount())) {
            rawItem = owner.items.get(position);
        }

        if (rawItem != null && rawItem instanceof OpenAppMenuItem) {
            OpenAppMenuItem item = (OpenAppMenuItem) rawItem;
            title.setText(item.title);
            // For menu entries the type field is used as the image resource id.
            icon.setImageResource(item.type);
            newView.setOnClickListener(item.clickListener);
        } else if (rawItem == null || rawItem instanceof OpenAppItem) {
            OpenAppItem item;
            // Positions outside the real items fall through to the add cell check.
            if (position < 0 || position >= (owner.showAddButton ? getCount() - 1 : getCount())) {
                // The add cell is drawn only at the last position and only when showAddButton is
                // set; any other out-of-range position keeps the cleared view.
                if (position == getCount() - 1 && owner.showAddButton) {
                    title.setText(owner.context.getString(R.string.me_add_app));
                    icon.setImageResource(R.drawable.my_icon_apply_add);
                    icon.setBackgroundDrawable(null);
                    newView.setOnClickListener(new AddAppClickListener(this));
                }
            } else {
                item = (OpenAppItem) getItem(position);
                OpenAppInfo info = item.appInfo;
                icon.setImageDrawable(item.icon);
                title.setText(item.title);
                // A null info gets no new dot but is still passed to both callbacks below.
                if (info != null && info.isUpgraded()) {
                    dotNew.setVisibility(View.VISIBLE);
                } else {
                    dotNew.setVisibility(View.GONE);
                }

                // Callbacks are rebuilt on every bind, so they point at this cell's views as
                // currently bound.
                NetworkCallback installCallback = new InstallCallback(this, info);
                TransferListener progressCallback = new DownloadCallback(this, progressBar,
                        title, info, mask);

                // Reattaches callbacks to a download already started, running or paused, so a
                // rebound cell keeps getting updates.
                if (info != null && AppGlobals.networkManager.hasTask(info.appId)) {
                    AppGlobals.networkManager.setStateListener(info.appId, installCallback);
                    AppGlobals.networkManager.addProgressListener(info.appId,
                            OpenAppDialog.ADAPTER_KEY,
                            progressCallback);
                    // Percent is downloaded times 100 over total; for example, 300 of 1200 gives
                    // 25. A total of -1 forces 0.
                    long progress = AppGlobals.networkManager.getDownloadedLength(info.appId);
                    long total = AppGlobals.networkManager.getTotalLength(info.appId);
                    int percent = (int) (progress * 100 / total);
                    if (total == -1) {
                        percent = 0;
                    }
                    MyLog.debug("current log = " + percent);
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                    if (AppGlobals.networkManager.isRunning(info.appId)) {
                        title.setText(R.string.app_downloading);
                    } else {
                        title.setText(R.string.app_paused);
                    }
                }
                // An item's own click listener takes precedence; otherwise taps go to an
                // ItemClickListener that shares this cell's callbacks and title.
                if (item.clickListener != null) {
                    newView.setOnClickListener(item.clickListener);
                } else {
                    newView.setOnClickListener(new ItemClickListener(this, info,
                            installCallback, title, item, progressCallback));
                }

                newView.setOnLongClickListener(item.longClickListener);
            }
        }
        return newView;
    }
}
