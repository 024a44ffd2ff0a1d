/*
 * Backs the app center list. reloadApps copies one of OpenAppManager's app lists, chosen by the
 * activity's centerType, and getView builds each row's labels and click handlers from the network
 * manager's task state and the app's download state. As an OpenAppListener it is told of list
 * changes and hands the reload and redraw to the UI thread through runOnUiThread. The item and
 * button handlers of one row share a single AppInstallCallback, which runs after a download
 * finishes.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppListener;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class AppListAdapter extends BaseAdapter implements OpenAppListener {
    /**
     * reloadApps replaces the list as a whole rather than editing it, so getView reads the copy
     * that was taken under the lock.
     */
    List<OpenAppInfo> apps;
    final OpenAppListInfoActivity activity;

    public AppListAdapter(OpenAppListInfoActivity activity) {
        super();
        this.activity = activity;
        this.reloadApps();
    }

    /**
     * Copying under OpenAppManager.lock gives a consistent snapshot of the shared list. For a
     * centerType outside 100 to 103 the list stays empty and the adapter shows no rows.
     */
    public void reloadApps() {
        this.apps = new ArrayList();
        synchronized(OpenAppManager.lock) {
            if(this.activity.centerType == 103) {
                this.apps.addAll(OpenAppManager.messageApps);
            }
            else if(this.activity.centerType == 100) {
                this.apps.addAll(OpenAppManager.toolApps);
            }
            else if(this.activity.centerType == 101) {
                this.apps.addAll(OpenAppManager.groupApps);
            }
            else if(this.activity.centerType == 102) {
                this.apps.addAll(OpenAppManager.webApps);
            }
        }
    }

    @Override
    public void onListUpdated() {
        // The refresh is skipped when the context is null or the activity is finishing, so no
        // runnable is posted to a closing screen.
        if(this.activity.context != null && !((Activity)this.activity.context).isFinishing()) {
            ((Activity)this.activity.context).runOnUiThread(new NotifyDataChangedRunnable(this));
        }
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((long)position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean uninstallable;
        boolean upgradable;
        boolean installable;
        // A recycled view is reused only when its tag is null; a tagged view is skipped and a
        // fresh one inflated. The download runnables clear the tag so the row can be recycled
        // again.
        if(convertView == null || convertView.getTag() != null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.app_center_item, ((ViewGroup)null));
        }

        final OpenAppInfo app = this.apps.get(position);
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
        TextView appName = (TextView)convertView.findViewById(R.id.app_name);
        TextView appDesc = (TextView)convertView.findViewById(R.id.app_desc);
        TextView appSize = (TextView)convertView.findViewById(R.id.app_size);
        TextView install = (TextView)convertView.findViewById(R.id.install_btn);
        TextView installing = (TextView)convertView.findViewById(R.id.installing);
        // The item listener and the visibilities are reset first because a recycled view may still
        // carry the previous row's state.
        convertView.setOnClickListener(null);
        install.setVisibility(View.VISIBLE);
        installing.setVisibility(View.INVISIBLE);
        icon.setImageDrawable(OpenAppUtils.loadAppIcon(this.activity.context, app));
        appName.setText(app.appName);
        appDesc.setText(app.appDesc);
        appSize.setText(this.activity.getResources().getString(R.string.app_size) + app.size);
        // the whole item resumes a paused download, the button acts on idle apps
        boolean canClick;
        boolean buttonClickable;
        // Example: a task that exists but is not running shows the paused label and makes only the
        // whole item clickable, which resumes it. A running task makes nothing clickable.
        if(AppGlobals.networkManager.hasTask(app.appId)) {
            installing.setVisibility(View.VISIBLE);
            install.setVisibility(View.INVISIBLE);
            if(AppGlobals.networkManager.isRunning(app.appId)) {
                installing.setText(R.string.app_downloading);
                buttonClickable = false;
                canClick = false;
            }
            else {
                installing.setText(R.string.app_paused);
                buttonClickable = false;
                canClick = true;
            }
        }
        else {
            // With no task, the download state picks the label: downloaded and upgraded shows
            // app_update, downloaded otherwise shows app_xiezai, and not downloaded shows
            // app_anzhuang.
            if(OpenAppUtils.isAppDownloaded(this.activity.context, app)) {
                if(app.isUpgraded()) {
                    install.setText(R.string.app_update);
                }
                else {
                    install.setText(R.string.app_xiezai);
                }
            }
            else {
                install.setText(R.string.app_anzhuang);
            }

            buttonClickable = true;
            canClick = false;
        }

        // The three flags exclude each other. A downloaded app is either uninstallable or
        // upgradable, and an app not downloaded is installable unless the network manager reports
        // its task complete.
        if(OpenAppUtils.isAppDownloaded(this.activity.context, app)) {
            if(!app.isUpgraded()) {
                uninstallable = true;
                upgradable = false;
            }
            else {
                upgradable = true;
                uninstallable = false;
            }

            installable = false;
        }
        else {
            if(AppGlobals.networkManager.isComplete(app.appId)) {
                installable = false;
            }
            else {
                installable = true;
            }

            upgradable = false;
            uninstallable = false;
        }

        // The item and button listeners share one callback, and passing upgradable makes it clear
        // the old install before unpacking.
        AppInstallCallback callback = new AppInstallCallback(this, upgradable, app);
        if(canClick) {
            convertView.setOnClickListener(new AppItemClickListener(this, app, callback));
        }

        if(buttonClickable) {
            // The argument order maps uninstallable to installed, upgradable to canDownload and
            // installable to canUpdate in AppActionClickListener.
            install.setOnClickListener(new AppActionClickListener(this, uninstallable, app, upgradable, installable, installing, install, convertView, callback));
        }

        return convertView;
    }

}
