/*
 * A dialog showing open apps in a grid, holding the state its adapter and listeners read. Type t
 * or g selects OpenAppManager's installed tool or group list and a centerType. refreshItems
 * rebuilds items as the pending entries followed by one OpenAppItem per app. While started, the
 * dialog is registered with OpenAppManager, and each onListUpdated posts a RefreshRunnable that
 * rebuilds items and notifies the adapter.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class OpenAppDialog extends AlertDialog implements OpenAppListener {
    /**
     * Key under which each app cell's progress listener is registered with the network manager.
     */
    public static final String ADAPTER_KEY = "talk_open_app_adapter";
    Context context;
    String type;
    private List<OpenAppInfo> appList;
    private GridView gridView;
    private LinearLayout dialogLayout;
    List<Object> items = new ArrayList<Object>();
    /**
     * Entries set by updateItems; they always come before the app items.
     */
    private List<Object> pendingItems = new ArrayList<Object>();
    OpenAppAdapter adapter;
    LayoutInflater inflater;
    String sourceId;
    String sourceExtra;
    boolean showAddButton;
    int centerType = -1;

    public OpenAppDialog(Context context, String type, String sourceId,
            String sourceExtra, boolean showAddButton) {
        super(context);
        this.context = context;
        this.type = type;
        this.sourceId = sourceId;
        this.sourceExtra = sourceExtra;
        this.showAddButton = showAddButton;
        // Other types leave appList null, so only pending entries are listed.
        if ("t".equals(type)) {
            appList = OpenAppManager.installedToolApps;
            centerType = 100;
        } else if ("g".equals(type)) {
            appList = OpenAppManager.installedGroupApps;
            centerType = 101;
        }
    }

    final void refreshItems() {
        // Clearing and refilling in place keeps the same list object that the adapter reads
        // through owner.items.
        items.clear();
        items.addAll(pendingItems);

        // Apps are listed only when the type set appList; otherwise items holds just the
        // pending entries.
        if (appList != null) {
            // appList is OpenAppManager's own list, so it is walked while holding
            // OpenAppManager.lock.
            synchronized (OpenAppManager.lock) {
                for (OpenAppInfo info : appList) {
                    OpenAppItem item = new OpenAppItem();
                    item.icon = OpenAppUtils.loadAppIcon(context, info);
                    item.title = info.appName;
                    item.subtitle = info.icon;
                    item.packageName = info.appId;
                    item.appInfo = info;
                    // Only incr packages get a long-press action menu.
                    if ("incr".equals(info.packageType)) {
                        item.longClickListener = new OpenAppLongClickListener(this, info);
                    }
                    items.add(item);
                }
            }
        }
    }

    public void loadAndShow() {
        // When the stored flag is true, the list is fetched first and OpenAppLoadTask shows the
        // dialog afterwards; otherwise the dialog shows at once.
        if (MLPreferenceUtils.getBooleanPreference(getContext(), OpenAppManager.failedPrefKey)) {
            new OpenAppLoadTask(this, getContext()).execute();
        } else {
            show();
        }
    }

    public void updateItems(int position, List<Object> item) {
        // A null list keeps the previous pending entries, but items are still rebuilt.
        if (item != null) {
            this.pendingItems = item;
        }
        refreshItems();
    }

    /**
     * The rebuild is posted through the context, which must be an Activity, so the list and
     * adapter change only on the UI thread.
     */
    @Override
    public void onListUpdated() {
        ((Activity) context).runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_world_layout);
        dialogLayout = (LinearLayout) findViewById(R.id.mi_world_dialog);
        inflater = getLayoutInflater();
        adapter = new OpenAppAdapter(this);
        gridView = (GridView) findViewById(R.id.mi_apps_grid);
        gridView.setAdapter(adapter);

        // dialog height grows with the number of grid entries
        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        // Height steps with the cell count: up to 3 give 150 dp, 4 to 6 give 250 dp, and more give
        // 350 dp. For example, 5 items plus the add cell make 6, giving 250 dp.
        if (adapter.getCount() <= 6) {
            if (adapter.getCount() <= 3) {
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        150, context.getResources().getDisplayMetrics());
            } else {
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        250, context.getResources().getDisplayMetrics());
            }
        } else {
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    350, context.getResources().getDisplayMetrics());
        }
        dialogLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only between onStart and onStop keeps updates from reaching a stopped dialog.
        OpenAppManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OpenAppManager.removeListener(this);
    }
}
