/*
 * View controller for the screen shown while a POI loads: it inflates the loading layout, shows
 * the owner's avatar and the start and destination names, and runs a progress animation. start()
 * sets the loading flag, runs the animation runnable, and executes GetPoiWanderTask for the
 * activity's district id and gender filter, reporting to PoiLoadingTaskListener. pause and resume
 * switch the loading flag and the progress bar. The cancel flag lives in the hosting
 * NearbyLoadingActivity's backPressed field, so the activity must be a NearbyLoadingActivity.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.ViewController;
import com.xiaomi.channel_mface.R;

public class PoiLoadingController implements View.OnClickListener, ViewController {

    private Activity activity;

    private LayoutInflater inflater;

    private View rootView;

    private TextView myPosText;

    private TextView destinationText;

    View airplaneView;

    private ImageView userIcon;

    private PoiLodingProgressBar progressBar;

    /**
     * True between startLoading and stopLoading.
     */
    boolean loading;

    long poiId;

    private ImageCache imageCache;

    private HttpImageLoader imageLoader;

    private final float lineWidthDp = 0.3f;

    private final int avatarSizeDp = 20;

    int lineWidthPx;

    int avatarSizePx;

    int state;

    int baseLineWidthPx;

    public PoiLoadingController(Activity activity) {
        state = 0;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.poi_loading_activity, null);
        initViews();

        float densityScale = this.activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest: at density 2.0, 0.3 * 2 + 0.5 = 1.1 gives 1.
        // At density 1.0 the result 0 is raised to 1 so the line never has zero width.
        lineWidthPx = (int) (lineWidthDp * densityScale + 0.5f);
        if (lineWidthPx < 1) {
            lineWidthPx = 1;
        }
        baseLineWidthPx = lineWidthPx;
        // At density 2.0, the 20 dp avatar becomes 40 px.
        avatarSizePx = (int) (avatarSizeDp * densityScale + 0.5f);

        // Looks up the owner's buddy entry so that their own photo, requested at 88 by 88, fills
        // the user icon.
        BuddyEntry mine = BuddyCache.getById(WifiMessage$Buddy.getOwnerBuddyId(this.activity), this.activity);
        imageLoader = new HttpImageLoader(this.activity);
        imageCache = ImageLoaderFactory.createImageCache(this.activity, new ImageCacheConfig("avatar", 2 * 1024 * 1024));
        imageLoader = new HttpImageLoader(this.activity);
        imageLoader.setImageCache(imageCache);
        ImageLoadRequest request = new ImageLoadRequest();
        request.width = 88;
        request.height = 88;
        request.url = mine.photoUrl;
        imageLoader.loadImage(request, userIcon, null);

    }

    void startIfNotLoading(Intent it) {
        // The intent is started only if the load has not been cancelled.
        if (!isCancelled()) {
            getActivity().startActivity(it);
        }
    }

    void showErrorAndFinish(String error) {
        // A null or empty error falls back to the generic load-failed message; the activity
        // finishes in both cases.
        if (TextUtils.isEmpty(error)) {
            Toast.makeText(this.getContext(), R.string.poi_load_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getContext(), error, Toast.LENGTH_SHORT).show();
        }
        getActivity().finish();
    }

    private void initViews() {
        myPosText = (TextView)rootView.findViewById(R.id.text_mypos);
        destinationText = (TextView)rootView.findViewById(R.id.text_destination);
        airplaneView = rootView.findViewById(R.id.poi_loading_airplane);

        userIcon = (ImageView)rootView.findViewById(R.id.poi_loading_usericon);
        progressBar = (PoiLodingProgressBar)rootView.findViewById(R.id.progress_bar);

        TitleBarCommon titleBar = (TitleBarCommon)rootView.findViewById(R.id.title_bar);
        titleBar.setLeftIconClickListener(new PoiLoadingCancelListener(this));
    }

    private void startLoading() {
        loading = true;
        new PoiLoadingAnimationRunnable(this).run();
    }

    private void stopLoading() {
        loading = false;
    }

    /**
     * Stored on the hosting activity rather than here; the cast requires the activity to be a
     * NearbyLoadingActivity.
     */
    public void setCancelled(boolean cancel) {
        ((NearbyLoadingActivity)getActivity()).backPressed = cancel;
    }

    public boolean isCancelled() {
        return ((NearbyLoadingActivity)getActivity()).backPressed;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getView() {

        // The texts are read from NearbyLoadingActivity's static fields on each call; with no
        // current POI name, the generic my-position string is shown.
        destinationText.setText(NearbyLoadingActivity.poiNameExtra);
        if (NearbyLoadingActivity.currentPoiName == null) {
            myPosText.setText(R.string.poi_my_pos);
        } else {
            myPosText.setText(NearbyLoadingActivity.currentPoiName);
        }
        return rootView;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void start() {
        startLoading();
        // The district id is saved in poiId before the task starts, and the task receives the
        // activity's current gender filter.
        poiId = ((NearbyLoadingActivity)getActivity()).getDistrictId();
        AsyncTaskUtils.executeTask(new NearbyLoadingActivity.GetPoiWanderTask(new PoiLoadingTaskListener(this),
                poiId, ((NearbyLoadingActivity)getActivity()).getGenderFilter()));
    }

    @Override
    public void pause() {
        // Pausing clears the loading flag and stops the progress bar; resume starts both again.
        stopLoading();
        progressBar.stopAnimation();
    }

    @Override
    public void resume() {
        startLoading();
        progressBar.startAnimation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        default:
            break;
        }
    }
}
