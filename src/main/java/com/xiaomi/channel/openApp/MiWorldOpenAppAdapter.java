/*
 * Supplies the grid cells for built-in entries and installed open apps. The constructor builds the
 * items with loadItems, copying installed apps from OpenAppManager under its lock, then registers
 * for list updates; each update posts a RefreshAdapterRunnable to the UI thread. getView binds a
 * cell from an item, or the extra add-app cell at the end. When a download task exists for the
 * item's app, it reattaches this adapter's state and progress listeners under the app id and shows
 * the progress, running or paused text, and the shade.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.GridTableAdapter;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of built-in entries followed by installed apps, plus one trailing "add app" cell when the
 * app center is enabled.
 */
public class MiWorldOpenAppAdapter extends GridTableAdapter<OpenAppItem>
        implements OpenAppListener {

    /**
     * Once this key exists, the lottery entry no longer shows its "new" marker.
     */
    private static final String LOTTERY_NEW_PREF_KEY = "pref_lottery_new";

    /**
     * Replaced by a new list on each loadItems call rather than cleared in place.
     */
    private List<OpenAppItem> items;

    /**
     * Inflates the cells and serves as the context for the strings, drawables and listeners built
     * here.
     */
    final Activity activity;

    /**
     * Tag under which this adapter's progress listener is added for each app id.
     */
    public static final String ADAPTER_TAG = "mi_world_open_app_adapter";

    /**
     * Items are loaded before registering, so a list update cannot arrive while items is still
     * null.
     */
    public MiWorldOpenAppAdapter(Activity activity, int columnCount) {
        super(activity, columnCount);
        this.activity = activity;
        loadItems();
        OpenAppManager.addListener(this);
    }

    /**
     * Rebuilds the list from scratch; the order is upgrade, remind, lottery, installed apps, and
     * positions in getView depend on it.
     */
    final void loadItems() {
        items = new ArrayList<OpenAppItem>();
        // Either support check adds the upgrade entry, which is then always at position 0.
        if (CommonUtils.supportsMiba() || CommonUtils.supportsMiba(activity)) {
            OpenAppItem upgradeItem = new OpenAppItem();
            upgradeItem.icon = activity.getResources().getDrawable(R.drawable.miba_upgrade_logo);
            upgradeItem.title = activity.getString(R.string.miba);
            // When the separate topic app is present it is launched directly; otherwise the
            // upgrade screen is shown.
            if (CommonUtils.isPackageInstalled(activity, "com.xiaomi.topic")) {
                upgradeItem.clickListener = new TopicLaunchClickListener(this);
            } else {
                upgradeItem.clickListener = new UpgradeClickListener(this);
            }
            items.add(upgradeItem);
        }
        // The remind entry is always added, at position 0 or 1 depending on the upgrade entry.
        OpenAppItem remind = new OpenAppItem();
        remind.icon = activity.getResources().getDrawable(R.drawable.mi_icon_remind);
        remind.title = activity.getString(R.string.notify);
        remind.clickListener = new RemindClickListener(this);
        remind.longClickListener = new RemindLongClickListener(this);
        items.add(remind);
        // Uses the same isAppCenterEnabled check that getCount and getView use for the add-app
        // cell.
        if (CommonUtils.isAppCenterEnabled(getContext())) {
            OpenAppItem lottery = new OpenAppItem();
            lottery.icon = activity.getResources().getDrawable(R.drawable.my_icon_jiang);
            lottery.title = activity.getString(R.string.mili_lottery);
            // The installed flag is reused here to mean "show the new marker" until the lottery is
            // first opened.
            if (!PreferenceUtils.containsKey(activity, LOTTERY_NEW_PREF_KEY)) {
                lottery.installed = true;
            }
            lottery.clickListener = new LotteryClickListener(this, lottery);
            items.add(lottery);
        }
        loadInstalledApps();
    }

    private void loadInstalledApps() {
        // Holds the manager lock so the installed list cannot change while being copied.
        synchronized (OpenAppManager.lock) {
            // Installed app items get no click listener, so getView gives them an
            // InstallClickListener instead.
            for (final OpenAppInfo app : OpenAppManager.installedMessageApps) {
                OpenAppItem item = new OpenAppItem();
                item.icon = OpenAppUtils.loadAppIcon(activity, app);
                item.title = app.appName;
                item.subtitle = app.icon;
                item.packageName = app.appId;
                item.appInfo = app;
                item.longClickListener = new AppLongClickListener(this, app);
                items.add(item);
            }
        }
    }

    public OpenAppItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public void onListUpdated() {
        // Whatever thread calls this, the rebuild runs through a runnable posted to the UI thread.
        activity.runOnUiThread(new RefreshAdapterRunnable(this));
    }

    /**
     * With the app center on and 4 items, getCount is 5 and position 4 is the add-app cell.
     */
    @Override
    public int getCount() {
        // The extra count is the trailing "add app" cell, which has no backing item.
        return CommonUtils.isAppCenterEnabled(getContext()) ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Valid only for positions below items.size(); getView handles the add-app position itself
        // without calling this.
        return getEntry(i);
    }

    @Override
    public View getView(final int position, View _view, ViewGroup viewGroup) {
        View view = _view;
        final Activity context = activity;
        if (view == null) {
            LayoutInflater li = context.getLayoutInflater();
            // With attachToRoot false, the cell is returned unattached for the caller to place.
            view = li.inflate(R.layout.miworldlist, viewGroup, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.open_app_item_img);
        TextView textView = (TextView) view.findViewById(R.id.open_app_item_title);
        View newView = view.findViewById(R.id.new_btn);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.downloading_progress);
        final View shade = view.findViewById(R.id.download_shade);
        // Recycled views keep their old listeners and visibility, so everything is reset before
        // binding.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        progressBar.setVisibility(View.GONE);
        shade.setVisibility(View.GONE);
        newView.setVisibility(View.GONE);

        // With the app center enabled the last position is the "add app" cell. Any other position
        // past the items returns null.
        if (position < 0 || position >= items.size()) {
            if (CommonUtils.isAppCenterEnabled(getContext()) && position == getCount() - 1) {
                textView.setText(activity.getString(R.string.me_add_app));
                imageView.setImageResource(R.drawable.my_icon_apply_add);
                // Clears any background that a recycled app cell left on the image.
                imageView.setBackgroundDrawable(null);
                view.setOnClickListener(new MiWorldAddAppClickListener(this));
            } else {
                view = null;
            }
        } else {
            OpenAppItem item = getEntry(position);

            final OpenAppInfo app = item.appInfo;
            imageView.setImageDrawable(item.icon);
            textView.setText(item.title);

            // Shows the marker for a new lottery entry or an upgraded app.
            if (item.installed || app != null && app.isUpgraded()) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            // Both callbacks are built for every item, including entries without an app, because
            // the InstallClickListener below also takes them.
            final DownloadResultCallback networkCallback = new DownloadResultCallback(this, app);
            final DownloadProgressListener progressCallback = new DownloadProgressListener(
                    this, progressBar, textView, app, shade);

            // 如果当前在下载中
            if (app != null && AppGlobals.networkManager.hasTask(app.appId)) {
                // 重新设置listener
                AppGlobals.networkManager.setStateListener(app.appId, networkCallback);
                // The listeners are set again on each bind, the progress one under ADAPTER_TAG.
                // Updates then reach the progress bar and text of the cell now showing this app.
                AppGlobals.networkManager.addProgressListener(app.appId, ADAPTER_TAG, progressCallback);

                // 如果在下载中，显示当前下载进度
                long current = AppGlobals.networkManager.getDownloadedLength(app.appId);
                long total = AppGlobals.networkManager.getTotalLength(app.appId);
                // Divides before checking total; a total of 0 throws ArithmeticException, and -1
                // (unknown) is overwritten to 0 below. For example, 300 of 1200 bytes gives 25.
                int percent = (int) (current * 100 / total);
                if (total == -1) {
                    percent = 0;
                }
                MyLog.debug("current log = " + percent);
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                shade.setVisibility(View.VISIBLE);

                // A task that exists but is not running is shown as paused.
                if (AppGlobals.networkManager.isRunning(app.appId)) {
                    textView.setText(R.string.app_downloading);
                } else {
                    textView.setText(R.string.app_paused);
                }
                // While a task exists the new marker stays hidden, even for a flagged item or an
                // upgraded app.
                newView.setVisibility(View.GONE);
            }

            if (item.clickListener != null) {
                // Built-in entries keep their own listener. Items without one, the installed apps,
                // get an InstallClickListener tied to this cell's text view and callbacks.
                view.setOnClickListener(item.clickListener);
            } else {
                view.setOnClickListener(new InstallClickListener(
                        this, app, activity, networkCallback, textView, item, progressCallback));
            }

            // Shortcut creation by long press is disabled while a download task exists for the
            // app.
            if (app == null || !AppGlobals.networkManager.hasTask(app.appId)) {
                // An item with no long-click listener leaves long press cleared by the reset at
                // the top of getView.
                view.setOnLongClickListener(item.longClickListener);
            }
        }

        return view;
    }
}
