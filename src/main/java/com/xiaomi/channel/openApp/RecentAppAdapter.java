/*
 * Grid adapter that shows up to four apps from OpenAppManager.uninstalledMessageApps. The
 * constructor registers with OpenAppManager and builds the entries once. onListUpdated posts
 * LoadingStateRunnable to the UI thread. Each cell shows only the icon and title, with the new
 * badge, progress bar and shade hidden. Tapping the icon opens an install dialog through
 * RecentAppClickListener.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.data.GridTableAdapter;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class RecentAppAdapter extends GridTableAdapter<OpenAppItem> implements OpenAppListener {
    Context context;
    private List<OpenAppItem> entries;

    public RecentAppAdapter(Activity activity, int columns) {
        super(activity, columns);
        context = activity;
        entries = new ArrayList<OpenAppItem>();
        // Registers before the first load, so list updates reach this adapter through
        // onListUpdated.
        OpenAppManager.addListener(this);
        loadEntries();
    }

    /**
     * Rebuilds entries from scratch. The shared list is iterated while holding
     * OpenAppManager.lock, so other code that holds the lock cannot change it mid-loop. The item
     * subtitle takes app.icon and packageName takes appId.
     */
    final void loadEntries() {
        entries.clear();
        synchronized (OpenAppManager.lock) {
            for (final OpenAppInfo app : OpenAppManager.uninstalledMessageApps) {
                OpenAppItem item = new OpenAppItem();
                item.icon = OpenAppUtils.loadAppIcon(context, app);
                item.title = app.appName;
                item.subtitle = app.icon;
                item.packageName = app.appId;
                item.appInfo = app;
                entries.add(item);
            }
        }

    }

    @Override
    public void onListUpdated() {
        ((Activity) context).runOnUiThread(new LoadingStateRunnable(this));
    }

    @Override
    public int getCount() {
        // Caps the grid at four cells: 6 entries give 4, and 3 entries give 3.
        return entries.size() <= 4 ? entries.size() : 4;
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View _view, ViewGroup viewGroup) {
        View view = _view;
        // Reuses the recycled view when one is given and inflates a new one otherwise.
        if (view == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            view = li.inflate(R.layout.miworldlist, viewGroup, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.open_app_item_img);
        TextView textView = (TextView) view.findViewById(R.id.open_app_item_title);
        View newView = view.findViewById(R.id.new_btn);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.downloading_progress);
        final View shade = view.findViewById(R.id.download_shade);

        // Hidden on every bind, so a recycled view never shows download widgets from an earlier
        // position.
        newView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        shade.setVisibility(View.GONE);

        OpenAppItem item = (OpenAppItem) getItem(i);

        final OpenAppInfo app = item.appInfo;
        imageView.setImageDrawable(item.icon);
        textView.setText(item.title);

        // A new listener is made on each bind so it holds the item at this position.
        imageView.setOnClickListener(new RecentAppClickListener(this, item, app));
        return view;
    }
}
