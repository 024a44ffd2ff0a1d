/*
 * Loading screen shown before the nearby list or a district list opens. start() first refreshes
 * scores and checks the signed-in account's profile, sending users whose gender, birthday or photo
 * is empty to LBSCompleteUserProfileActivity instead. The activity picks a ViewController from the
 * Intent, NearbyLoadingController or PoiLoadingController, shows its view and forwards start,
 * pause and resume to it. GetPoiWanderTask fetches a district's users in the background and is
 * also started by NearbyListActivity to reload.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.mili.MiliCounts;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.ui.ViewController;
import com.xiaomi.channel.util.MLPreferenceUtils;
import android.os.AsyncTask;
import android.util.Pair;

public class NearbyLoadingActivity extends Activity {

    private ViewController controller;

    public static final String EXTRA_LOADING_NEARBY = "EXTRA_LOADING_NEARBY";
    public static final String EXTRA_DISTRICTID     = "extra_districtid";
    public static final String EXTRA_POI_NAME       = "EXTRA_POI_NAME";
    /**
     * Written by NearbyListActivity.onResume: the poi name in district mode, null in nearby mode.
     */
    static String currentPoiName = null;
    private int genderFilter;
    private long districtId;
    static String poiNameExtra = null;
    /**
     * Set in onBackPressed; NearbyLoadingController reads it to avoid starting another screen once
     * the user has left.
     */
    boolean backPressed = false;
    
    public static void start(Context context) {
        new MiliCounts().refreshScores();
        BuddyEntryDetail buddyDetail = WifiMessage$Buddy.getDetailByAccount(XiaoMiAccount.getInstance(context).getBareJid(), context);
        if (TextUtils.isEmpty(buddyDetail.entry.gender)
                || TextUtils.isEmpty(buddyDetail.entry.birthday)
                || TextUtils.isEmpty(buddyDetail.entry.photoUrl)) {
            //incompleted profile
            Intent intent = new Intent(context, LBSCompleteUserProfileActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, NearbyLoadingActivity.class);
            intent.putExtra(EXTRA_LOADING_NEARBY, true);
            context.startActivity(intent);
        }
    }
    
    /**
     * Without the extra, nearby loading is assumed. District mode with no district id calls
     * finish(), but the controller is still assigned, so onCreate carries on with it.
     */
    private void handleIntent(Intent intent) {
        boolean loadingNearby = intent.getBooleanExtra(EXTRA_LOADING_NEARBY, true);
        if (loadingNearby) {
            controller = new NearbyLoadingController(this);
        } else {
            controller = new PoiLoadingController(this);
            districtId = intent.getLongExtra(EXTRA_DISTRICTID, -1);
            if (districtId == -1) {
                finish();
            } else {
                poiNameExtra = intent.getStringExtra(EXTRA_POI_NAME);
            }
        }
    }
    
    public int getGenderFilter() {
        return genderFilter;
    }
    
    public long getDistrictId() {
        return districtId;
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before setContentView. genderFilter is set after the
        // controller is built but before start() runs.
        handleIntent(getIntent());
        setContentView(controller.getView());
        genderFilter = MLPreferenceUtils.getLbsGenderFilter();
        controller.start();
    }

    @Override
    protected void onPause() {
        // Guards against a controller that was never created.
        if (controller != null) {
            controller.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (controller != null) {
            controller.resume();
        }
        super.onResume();
    }

    /**
     * Told by the loading tasks, on the UI thread, when a load starts, succeeds or fails.
     */
    public interface OnTaskStateListener<T> {
        void onStart();

        void onSuccess(T result);

        void onFailure(String errorMessage);
    }

    /**
     * In the background, fetches the district's users and preloads their details when data came
     * back. onPostExecute reports success only when the pair, its result and its data are all
     * non-null. Otherwise it reports failure with the pair's message, or an empty string when no
     * pair came back.
     */
    public static class GetPoiWanderTask extends AsyncTask<Void, Void, Pair<NearbyPoiResult, String>> {
        private final NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> listener;
        private final long districtId;

        private final int genderFilter;

        public GetPoiWanderTask(NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> listener, Long id, int genderFilter) {
            this.districtId = id;
            this.listener = listener;
            this.genderFilter = genderFilter;
        }

        @Override
        protected Pair<NearbyPoiResult, String> doInBackground(Void... params) {
            Pair<NearbyPoiResult, String> pair = LbsUtils.getWander(districtId, genderFilter);
            if (pair != null && pair.first != null && pair.first.data != null) {
                LbsUtils.loadPeopleDetails(pair.first.data, 24);
            }
            return pair;
        }

        @Override
        protected void onPostExecute(Pair<NearbyPoiResult, String> result) {
            super.onPostExecute(result);
            if (result != null && result.first != null && result.first.data != null) {
                listener.onSuccess(result.first);
            } else {
                listener.onFailure(result == null ? "" : result.second);
            }
        }
    }
}
