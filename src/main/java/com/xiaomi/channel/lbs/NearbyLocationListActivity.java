/*
 * Two-pane screen for picking a city and then a point of interest: the left pane lists cities and
 * the right pane lists the POIs of the selected city. Background tasks (CitiesLoader,
 * PoiListLoader) load the data and share cities, poiCache and selectedCityId with the adapters.
 * switchMode slides the panes sideways by the screen width, and Back in POI mode returns to the
 * cities instead of leaving. onResume reloads the cities, and also the selected city's POIs when
 * there is one.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.cache.DiskCache;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.mili.MiliCounts;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class NearbyLocationListActivity extends Activity {

    private static final int ANIMATION_DURATION = 500;

    private static final int MODE_CITIES = 0;

    private static final int MODE_POIS = 1;

    private static final String CITY_LIST_KEY = "city_list_key";

    private static final String POI_LIST_CITY_ID_PREFIX = "poi_list_city_id_";

    /**
     * Shared by all instances and opened lazily by getDiskCache.
     */
    private static DiskCache diskCache = null;

    ListView cityList = null;

    View leftPane = null;

    private ListView poiList = null;

    View rightPane = null;

    private TextView titleText = null;
    private TextView miliViewText = null;
    private TextView miliInfoText = null;

    ArrayList<LbsUtils.City> cities = new ArrayList<LbsUtils.City>();

    final HashMap<Long, ArrayList<LbsUtils.POI>> poiCache = new HashMap<Long, ArrayList<LbsUtils.POI>>();

    /**
     * -1 means no city is selected yet; onResume reloads POIs only for ids of 0 or more.
     */
    long selectedCityId = -1;

    /**
     * Either MODE_CITIES or MODE_POIS; handleBack and switchMode assert on these two values.
     */
    private int mode = MODE_CITIES;

    protected BaseAdapter cityAdapter = new CityListAdapter(this);

    protected BaseAdapter poiAdapter = new PoiListAdapter(this);

    static DiskCache getDiskCache() {
        if (diskCache != null) {
            return diskCache;
        }
        // If opening fails, the error is logged and null is returned; diskCache stays null, so the
        // next call tries again.
        try {
            String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dir = storageRoot + "/miliao/poi_cache";
            diskCache = DiskCache.open(new File(dir), 1, 1, 1024 * 1024);
        } catch (IOException e) {
            MyLog.error("NearbyLocationListActivity.getDiskCache ", e);
        }
        return diskCache;
    }

    private void finishWithTransition() {
        finish();
        // Called after finish() so the activity closes with the location enter and exit animations
        // instead of the default transition.
        overridePendingTransition(R.anim.nearby_location_enter,
                R.anim.nearby_location_exit);
    }

    protected void handleBack() {
        if (this.mode == MODE_CITIES) {
            finishWithTransition();
            super.onBackPressed();
        } else if (MODE_POIS == this.mode) {
            switchMode(MODE_CITIES);
        } else {
            // Any other mode value fails the checkTrue assertion.
            CommonUtils.checkTrue(false);
        }
    }

    protected void switchMode(int mode) {
        CommonUtils.checkTrue(mode == MODE_CITIES || (MODE_POIS == mode));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float width = dm.widthPixels;
        // Nothing animates when the requested mode is already current. Otherwise both panes are
        // made visible so the outgoing pane can slide away while the incoming one slides in.
        if (this.mode != mode) {
            this.mode = mode;
            this.leftPane.setVisibility(View.VISIBLE);
            this.rightPane.setVisibility(View.VISIBLE);
            if (this.mode == MODE_CITIES) {
                // Back to cities: the left pane slides in from one screen width to the left while
                // the right pane slides out to the right, for example from 0 to 1080 px on a
                // screen 1080 px wide.
                Animation leftAnimation = (Animation) new TranslateAnimation(-width, 0, 0, 0);
                leftAnimation.setDuration(ANIMATION_DURATION);
                leftAnimation.setAnimationListener(new ShowContentAnimationListener(this));
                this.leftPane.startAnimation(leftAnimation);

                Animation rightAnimation = (Animation) new TranslateAnimation(0, width, 0, 0);
                rightAnimation.setDuration(ANIMATION_DURATION);
                this.rightPane.startAnimation(rightAnimation);
            } else {
                // Into POIs, the mirror case: the left pane slides off to the left and the right
                // pane slides in from the right edge.
                Animation leftAnimation = (Animation) new TranslateAnimation(0, -width, 0, 0);
                leftAnimation.setDuration(ANIMATION_DURATION);
                leftAnimation.setAnimationListener(new ShowLoadingAnimationListener(this));
                this.leftPane.startAnimation(leftAnimation);

                Animation rightAnimation = (Animation) new TranslateAnimation(width, 0, 0, 0);
                rightAnimation.setDuration(ANIMATION_DURATION);
                this.rightPane.startAnimation(rightAnimation);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void loadPois(Long cityId) {
        AsyncTask<Void, ?, ?> loader = new PoiListLoader(this, cityId);
        AsyncTaskUtils.executeTask(loader);
    }

    @SuppressWarnings("unchecked")
    protected void loadCities() {
        AsyncTask<Void, ?, ?> loader = new CitiesLoader(this);
        AsyncTaskUtils.executeTask(loader);
    }

    /**
     * index must be a valid position in cities. Choosing the city that is already selected does
     * nothing, so its POIs are not reloaded.
     */
    protected void selectCity(int index) {
        CommonUtils.checkTrue((cities != null) && (index >= 0) && (index < cities.size()));
        LbsUtils.City city = cities.get(index);
        if (selectedCityId != city.id) {
            selectedCityId = city.id;
            titleText.setText(city.name);
            // The POI list is refreshed for the new selection before its POIs are requested in the
            // background.
            poiAdapter.notifyDataSetChanged();
            loadPois(selectedCityId);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_location_list);

        // get instances of views
        titleText = (TextView) findViewById(R.id.poi_list_title);
        cityList = (ListView) findViewById(R.id.list_left);
        poiList = (ListView) findViewById(R.id.list_right);
        leftPane = findViewById(R.id.pane_left);
        rightPane = findViewById(R.id.pane_right);

        // The screen starts in city mode with the POI pane gone, which matches mode before any
        // switchMode call.
        mode = MODE_CITIES;
        leftPane.setVisibility(View.VISIBLE);
        rightPane.setVisibility(View.GONE);

        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new CityClickListener(this));
        cityList.setItemsCanFocus(false);
        // Single choice mode lets the list mark one row as checked; rows that implement Checkable,
        // such as CityItemView, show that state.
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        poiList.setAdapter(poiAdapter);

        TitleBarCommon mTitleBar = (TitleBarCommon) findViewById(R.id.titlebar);
        mTitleBar.setLeftIconClickListener(new NearbyLocationRefreshListener(this));

        miliViewText = (TextView) findViewById(R.id.lbs_view_mili);
        miliViewText.getPaint().setUnderlineText(true);
        miliViewText.setOnClickListener(new NearbyLocationMiliClickListener(this));
        miliInfoText = (TextView) findViewById(R.id.lbs_mili_info);
        miliInfoText.setOnClickListener(new NearbyLocationMiliOpenListener(this));

        String first = getString(R.string.lbs_mili_info_first);
        String numberStr = String.valueOf(5);
        String last = getString(R.string.lbs_mili_info_last);

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(first + numberStr + last);
        // Both spans cover only the inserted number. If first is 6 characters long, they span
        // indices 6 to 7, enlarging the number 1.5 times and coloring it.
        ssBuilder.setSpan(new RelativeSizeSpan(1.5f), first.length(), first.length() + numberStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.class_F)), first.length(), first.length() + numberStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        miliInfoText.setText(ssBuilder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scores refresh and the lists reload on every resume, so data that changed while the
        // screen was away is picked up.
        new MiliCounts().refreshScores();
        loadCities();
        if (selectedCityId >= 0) {
            loadPois(selectedCityId);
        }
    }
}
