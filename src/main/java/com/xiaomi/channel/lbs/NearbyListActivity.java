/*
 * Shows nearby users, or the users of one chosen district, in a pull-to-refresh list whose adapter
 * lays them out either as a grid or as a list. onCreate reads the data passed in the Intent,
 * restores the grid/list choice from preferences and builds the views. The popup offering view
 * mode and gender filter ends in switchViewMode, which stores both choices, swaps the adapter and
 * starts a background reload. That reload is NearbyTask with the stored position when showNearby
 * is set, otherwise GetPoiWanderTask with districtId. Several fields are package-visible, so
 * helper classes in this package that are given this activity can reach them.
 */
package com.xiaomi.channel.lbs;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.io.Serializable;
import java.util.HashMap;

public class NearbyListActivity extends ListActivity {
    public static final String EXTRA_SHOW_NEARBY = "extra_show_nearby";
    public static final String EXTRA_NEARBY_USER_DATA = "extra_nearby_user_data";
    public static final String EXTRA_DISTRICT_DATA = "extra_district_data";
    public static final String EXTRA_POSITION = "extra_position";

    /**
     * Preference key checked in onResume: while it reads false, onResume sets it and posts
     * NearbyRefreshRunnable one second later.
     */
    private static final String SHOW_POP_ON_START = "show_pop_on_start";

    /**
     * Handed to every adapter that updateAdapter creates; onCreate resets its flinging flag and
     * empties its image cache.
     */
    protected MlFlingUtils flingUtils = new MlFlingUtils();
    private String poiName = "";

    /**
     * A RESULT_OK reply carrying this request code makes onActivityResult start a list refresh.
     */
    private static final int REQUEST_CODE = 0;


    PopupWindow popupWindow = null;

    private final View.OnClickListener clickListener = new NearbyClickListener(this);

    /**
     * True for nearby-user mode; false for district mode, where districtId, districtName and
     * poiName are filled from the NearbyPoiResult.
     */
    boolean showNearby = true;
    NearbyGeoPoint position = null;
    long districtId = -1L;
    private String districtName = "";

    private PullDownRefreshListView listView = null;
    NearbyBaseAdapter adapter = null;

    /**
     * Replaced by readIntent and bound to whichever adapter updateAdapter installs.
     */
    Data data = new Data();

    private HttpImageLoader imageLoader = null;
    private ImageCache imageCache = null;

    View footerView = null;

    private TextView headerTitle = null;

    /**
     * Keeps the current adapter if its type already matches viewMode, and builds a new one when
     * there is none or it is the other type. For example, E_LIST with a NearbyGridAdapter
     * installed gives a new NearbyListAdapter. It then always rebinds data and the fling flag and
     * resets the list's adapter, so listView must already exist.
     */
    private void updateAdapter() {
        if (LbsViewMode.E_GRID == viewMode) {
            if (adapter == null || adapter instanceof NearbyListAdapter) {
                adapter = new NearbyGridAdapter(flingUtils);
            }
        } else if (LbsViewMode.E_LIST == viewMode) {
            if (adapter == null || adapter instanceof NearbyGridAdapter) {
                adapter = new NearbyListAdapter(flingUtils);
            }
        } else {
            // The enum has only two values, so only a null viewMode gets here; it falls back to
            // grid and recurses once into the E_GRID branch.
            viewMode = LbsViewMode.E_GRID;
            updateAdapter();
            return;
        }
        adapter.setData(data);
        // Fling handling is turned on only in nearby mode.
        adapter.setFlingEnabled(showNearby);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void readIntent(Intent intent) {
        showNearby = intent.getBooleanExtra(EXTRA_SHOW_NEARBY, true);
        // Nearby mode takes the user data and position from their own extras; district mode
        // unpacks everything from one NearbyPoiResult.
        if (showNearby) {
            data = (Data) intent.getSerializableExtra(EXTRA_NEARBY_USER_DATA);
            position = (NearbyGeoPoint) intent.getSerializableExtra(EXTRA_POSITION);
        } else {
            NearbyPoiResult result = (NearbyPoiResult) intent.getSerializableExtra(EXTRA_DISTRICT_DATA);
            data = result.data;
            districtName = result.district;
            districtId = result.radius;
            poiName = result.source;
        }
    }

    /**
     * Clears every check mark in the popup, then puts lbs_xiala_duigou on the right of the
     * selected gender entry (2 all, 3 boys, 4 girls) and of the current view mode. Any other
     * genderFilter, such as the initial 0, leaves no gender entry marked.
     */
    void updatePopupDrawables(View view) {
        TextView girls = (TextView) view.findViewById(R.id.nearby_popup_girls);
        TextView boys = (TextView) view.findViewById(R.id.nearby_popup_boys);
        TextView all = (TextView) view.findViewById(R.id.nearby_popup_all);

        all.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        boys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        girls.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (genderFilter == 2) {
            all.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lbs_xiala_duigou, 0);
        } else if (genderFilter == 3) {
            boys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lbs_xiala_duigou, 0);
        } else if (genderFilter == 4) {
            girls.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lbs_xiala_duigou, 0);
        }

        LbsViewMode mode = viewMode;

        TextView grid = (TextView) view.findViewById(R.id.nearby_popup_grid);
        TextView list = (TextView) view.findViewById(R.id.nearby_popup_list);

        grid.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        list.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (mode) {
            case E_GRID:
                grid.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lbs_xiala_duigou, 0);
                break;
            case E_LIST:
                list.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lbs_xiala_duigou, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Default before onCreate overwrites it from the saved preference.
     */
    LbsViewMode viewMode = LbsViewMode.E_GRID;

    /**
     * The order matters. The popup is closed first, then the new mode is saved (a null mode writes
     * nothing) and genderFilter is replaced. Only then are the adapter swapped, the filter
     * persisted and the header text refreshed. The reload task therefore receives the new filter
     * value.
     */
    final void switchViewMode(LbsViewMode newMode, int genderFilter) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        viewMode = newMode;
        if (viewMode == LbsViewMode.E_LIST) {
            PreferenceUtils.putBooleanPref("pref_key_nearby_view_mode_list", true);
        } else if (viewMode == LbsViewMode.E_GRID) {
            PreferenceUtils.putBooleanPref("pref_key_nearby_view_mode_list", false);
        }

        this.genderFilter = genderFilter;

        updateAdapter();

        MLPreferenceUtils.setLbsGenderFilter(this.genderFilter);

        updateStatusText();

        if (showNearby) {
            AsyncTaskUtils.executeTask(new NearbyTask(new NearbyPairLoadListener(this), position, this.genderFilter), new Void[0]);
        } else {
            AsyncTaskUtils.executeTask(new NearbyLoadingActivity.GetPoiWanderTask(new NearbyDataLoadListener(this), districtId, this.genderFilter), new Void[0]);
        }
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.nearby_header_title);
        listView = (PullDownRefreshListView) getListView();
        listView.setPullTextColor(getResources().getColor(R.color.class_A));

        View headerSpace = new View(getApplicationContext());
        float sc = getResources().getDisplayMetrics().density;
        int topHeight = 180;
        // Converts 180 dp to pixels with rounding; at density 2.0 this gives 360.5, truncated to
        // 360.
        int hs = (int) (sc * topHeight + 0.5f);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, hs);
        headerSpace.setLayoutParams(layoutParams);

        listView.setMaxHeaderHeight(R.dimen.nearby_max_pull_height);
        listView.addHeaderView(headerSpace);
        listView.setHeaderImage(getResources().getDrawable(R.drawable.wall_list_icon_refresh));
        listView.setPullTextColor(getResources().getColor(R.color.class_A));
        listView.setHeaderHintColor(getResources().getColor(R.color.class_A));
        listView.setProgressVisible(false);
        // The header spacer is added before updateAdapter calls setAdapter, which older ListView
        // versions require for header views.
        updateAdapter();
        listView.setRefreshListener(new NearbyRefreshListener(this));
        footerView = getLayoutInflater().inflate(R.layout.nearby_list_footer, null);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new NearbyScrollListener(this));
        View go = findViewById(R.id.btn_go);

        // The go-around button is hidden entirely when the feature is disabled.
        if (CommonUtils.isGoAroundEnabled()) {
            go.setOnClickListener(clickListener);
        } else {
            go.setVisibility(View.GONE);
        }
        View back = findViewById(R.id.titlebar_left_btn);
        back.setOnClickListener(clickListener);

        TextView headerTitle = (TextView) findViewById(R.id.nearby_header_title);
        TextView headerStatus = (TextView) findViewById(R.id.nearby_header_status);

        // Reads the saved filter directly, because genderFilter is only loaded after initViews
        // returns; values other than 2–4 leave the layout's own text.
        int status = MLPreferenceUtils.getLbsGenderFilter();
        if (status == 2) {
            headerStatus.setText(R.string.nearby_status_all);
        } else if (status == 3) {
            headerStatus.setText(R.string.boys);
        } else if (status == 4) {
            headerStatus.setText(R.string.girls);
        }
        // The title and the status text share one listener, so tapping either has the same effect.
        ToggleDialogClickListener toggleListener = new ToggleDialogClickListener(this);

        headerTitle.setOnClickListener(toggleListener);
        headerStatus.setOnClickListener(toggleListener);

        findViewById(R.id.nearby_setting).setOnClickListener(clickListener);
    }

    /**
     * Builds a new PopupWindow on each call and wires its five entries to listeners that receive
     * the popup view, then marks the current choices.
     */
    final void showPopup() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nearby_pop_up, null);

        int width = getResources().getDimensionPixelSize(R.dimen.nearby_list_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.nearby_list_popup_height);
        popupWindow = (new PopupWindow(view, width, height));

        TextView grid = (TextView) view.findViewById(R.id.nearby_popup_grid);
        TextView list = (TextView) view.findViewById(R.id.nearby_popup_list);

        grid.setOnClickListener(new GridModeClickListener(this, view));
        list.setOnClickListener(new ListModeClickListener(this, view));

        TextView all = (TextView) view.findViewById(R.id.nearby_popup_all);
        TextView boys = (TextView) view.findViewById(R.id.nearby_popup_boys);
        TextView girls = (TextView) view.findViewById(R.id.nearby_popup_girls);

        all.setOnClickListener(new ModeTwoClickListener(this, view));
        boys.setOnClickListener(new ModeThreeClickListener(this, view));
        girls.setOnClickListener(new ModeFourClickListener(this, view));

        updatePopupDrawables(view);

        // On Android, a background drawable together with focusable lets the popup take key events
        // and be dismissed by a touch outside it.
        Drawable d = getResources().getDrawable(R.color.transparent);
        popupWindow.setBackgroundDrawable(d);

        popupWindow.setFocusable(true);
        View parent = findViewById(R.id.nearby_title_bar);
        // Centers the popup under the title bar. With a 1080 px bar and a 600 px popup, the x
        // offset is (1080 - 600) / 2 = 240. This relies on the bar already being measured.
        int xLocOfTitleBar = parent.getMeasuredWidth();
        int popLocX = (xLocOfTitleBar - width) / 2;
        popupWindow.showAsDropDown(parent, popLocX, 0);
    }

    /**
     * Same filter-to-text mapping as initViews, applied from the current genderFilter field.
     */
    private void updateStatusText() {
        TextView headerStatus = (TextView) findViewById(R.id.nearby_header_status);
        if (genderFilter == 2) {
            headerStatus.setText(R.string.nearby_status_all);
        } else if (genderFilter == 3) {
            headerStatus.setText(R.string.boys);
        } else if (genderFilter == 4) {
            headerStatus.setText(R.string.girls);
        }
    }

    /**
     * 2 means all, 3 boys and 4 girls, per the mappings above; it stays 0 until onCreate loads the
     * stored value.
     */
    int genderFilter = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            listView.startRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and only leaves the screen when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_list);

        Intent intent = getIntent();
        // readIntent and the saved view mode must come before initViews, whose updateAdapter binds
        // data, showNearby and viewMode.
        readIntent(intent);

        boolean listMode = PreferenceUtils.getBooleanPref("pref_key_nearby_view_mode_list", false);
        if (listMode) {
            viewMode = LbsViewMode.E_LIST;
        } else {
            viewMode = LbsViewMode.E_GRID;
        }

        initViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        ImageView iv = (ImageView) findViewById(R.id.nearby_list_bg);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // Sizes the background as a square the width of the screen.
        lp.width = dm.widthPixels;
        lp.height = dm.widthPixels;
        iv.setLayoutParams(lp);
        iv.setImageResource(R.drawable.nearby_default_bg);
        // District mode loads a remote image over the default background. It uses a 2 MiB (2 ×
        // 1024 × 1024) "avatar" cache and requests districtName as the url, at screen width on
        // both sides.
        if (!showNearby) {
            imageLoader = new HttpImageLoader(getApplicationContext());
            ImageCacheConfig config = new ImageCacheConfig("avatar", 2097152);
            imageCache = ImageLoaderFactory.createImageCache(getApplicationContext(), config);
            imageLoader.setImageCache(imageCache);
            ImageLoadRequest req = new ImageLoadRequest();
            req.url = districtName;
            req.width = req.height = dm.widthPixels;
            imageLoader.loadImage(req, iv);
        }

        genderFilter = MLPreferenceUtils.getLbsGenderFilter();

        flingUtils.flinging = false;
        flingUtils.imageCache.clear();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the saved mode changed while this screen was away, switchViewMode applies it and
        // reloads with the current filter.
        boolean listMode = PreferenceUtils.getBooleanPref("pref_key_nearby_view_mode_list", false);
        LbsViewMode mode = LbsViewMode.E_GRID;
        if (listMode) {
            mode = LbsViewMode.E_LIST;
        }

        if (mode != viewMode) {
            switchViewMode(mode, genderFilter);
        }
        // Shows the guide only once; the key is written before the guide is displayed.
        if (!PreferenceUtils.containsKey(this, "first_ppl_enter_new_lbs")) {
            ArrayList<UserGuideDialogUtils.GuideItem> items = new ArrayList<UserGuideDialogUtils.GuideItem>();
            items.add(new UserGuideDialogUtils.GuideItem(R.string.new_lbs_guide_tip, R.drawable.newhand_pop_right_down, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_BOTTOM, DisplayUtils.dip2px(this, 15), DisplayUtils.dip2px(this, 80)));
            PreferenceUtils.putBoolean2(this, "first_ppl_enter_new_lbs", true);
            UserGuideDialogUtils.showGuides(items, this);
        }
        // Publishes the district's poiName through NearbyLoadingActivity's static field, or clears
        // it in nearby mode.
        if (!showNearby) {
            headerTitle.setText(poiName);
            NearbyLoadingActivity.currentPoiName = poiName;
        } else {
            NearbyLoadingActivity.currentPoiName = null;
        }

        if (!MLPreferenceUtils.getBoolean2(this, SHOW_POP_ON_START, false)) {
            MLPreferenceUtils.setSettingBoolean(this, SHOW_POP_ON_START, true);
            Handler h = new Handler();
            h.postDelayed(new NearbyRefreshRunnable(this), 1000L);
        }
    }

    /**
     * How the nearby list shows its users: as a grid of avatars or as a list of rows.
     */
    public enum LbsViewMode {
        E_GRID,
        E_LIST
    }

    /**
     * Serializable so it can travel as an Intent extra. keys keeps display order and userMap
     * resolves each key to its user. getCount subtracts offset (30 keys with offset 6 gives 24),
     * while getUser indexes keys directly without adding offset.
     */
    public static class Data implements Serializable {
        /**
         * A fixed id keeps the serialized form compatible between the sending and receiving sides.
         */
        private static final long serialVersionUID = -5983494368253194154L;

        public int offset = 0;
        public ArrayList<String> keys = new ArrayList<String>();
        public HashMap<String, NearbyUserInfo> userMap = new HashMap<String, NearbyUserInfo>();

        public int getCount() {
            int count = keys.size() - offset;
            CommonUtils.assertTrue(count >= 0);
            return count;
        }

        public NearbyUserInfo getUser(int position) {
            CommonUtils.assertTrue(position >= 0 || position < keys.size());
            String key = keys.get(position);
            return userMap.get(key);
        }
    }
}
