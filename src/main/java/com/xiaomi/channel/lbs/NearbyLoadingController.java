/*
 * Runs the nearby-user loading screen. It inflates the loading layout and starts a location lookup
 * with a spinner, then either opens NearbyListActivity with the loaded data or shows an error with
 * retry and go-around buttons. start() sets the lbsaccessibility privacy setting to 2 and then
 * calls loadData, which hands a NearbyLocationCallback to LbsUtils.showDialog. The back-pressed
 * flag lives on the owning activity, which must therefore be a NearbyLoadingActivity.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.controls.ProgressCircle;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.PrivacySettings;
import com.xiaomi.channel.ui.ViewController;
import com.xiaomi.channel_mface.R;

public class NearbyLoadingController implements View.OnClickListener, ViewController {
    private final LayoutInflater inflater;
    private final View rootView;
    private View retryButton;
    /**
     * Stops resume() from restarting the spinner after an error; loadData clears it again.
     */
    private boolean loadFailed = false;
    private View goAroundButton;
    final Activity activity;
    private final Context context;
    private ProgressCircle progressCircle;
    NearbyGeoPoint position;
    TextView loadingText;

    public NearbyLoadingController(Activity activity) {
        this.context = activity;
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.nearby_loading_activity, null);
        bindViews();
    }

    /**
     * Does not start a new screen if the user has already pressed back.
     */
    private void launchIntent(Intent intent) {
        if (!isBackPressed()) {
            getActivity().startActivity(intent);
        }
    }
    
    /**
     * Passes the loaded data and the current position on, then finishes the loading screen even
     * when the launch was skipped.
     */
    void openNearbyList(NearbyListActivity.Data data) {
        Intent intent = new Intent(getActivity(), NearbyListActivity.class);
        intent.putExtra(NearbyListActivity.EXTRA_NEARBY_USER_DATA, data);
        intent.putExtra(NearbyListActivity.EXTRA_POSITION, position);
        launchIntent(intent);
        getActivity().finish();
    }

    /**
     * An empty message falls back to the default load-failed text; the go-around button appears
     * only when that feature is enabled.
     */
    void showError(String message) {
        loadFailed = true;
        retryButton.setVisibility(View.VISIBLE);
        progressCircle.stop();
        if (CommonUtils.isGoAroundEnabled()) {
            goAroundButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(message)) {
            loadingText.setText(R.string.load_nearby_users_failed);
        } else {
            loadingText.setText(message);
        }
    }

    private void bindViews() {
        retryButton = rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        goAroundButton = rootView.findViewById(R.id.btn_go_around);
        progressCircle = (ProgressCircle) rootView.findViewById(R.id.progress_circle);
        goAroundButton.setOnClickListener(this);
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);

        TitleBarCommon titleBar = (TitleBarCommon) rootView.findViewById(R.id.title_bar);
        titleBar.setLeftIconClickListener(new CancelClickListener(this));
    }

    private void loadData() {
        // Cleared before each attempt so that pausing and resuming during a retry restarts the
        // spinner.
        loadFailed = false;
        LbsUtils.showDialog(this.activity, new NearbyLocationCallback(this));
    }

    public void setBackPressed(boolean backPressed) {
        ((NearbyLoadingActivity) getActivity()).backPressed = backPressed;
    }

    public boolean isBackPressed() {
        return ((NearbyLoadingActivity) getActivity()).backPressed;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void start() {
        PrivacySettings.updateSettingInt("lbsaccessibility", 2, new EmptyLoadingCallback(this));
        loadData();
    }

    @Override
    public void pause() {
        progressCircle.stop();
    }

    @Override
    public void resume() {
        if (!loadFailed) {
            progressCircle.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry restores the loading state (spinner on, both buttons hidden, loading text) before
        // calling loadData again.
        case R.id.btn_retry:
            progressCircle.start();
            retryButton.setVisibility(View.INVISIBLE);
            goAroundButton.setVisibility(View.INVISIBLE);
            loadingText.setText(R.string.loading_nearby_users);
            loadData();
            break;
        case R.id.btn_go_around:
            // Go-around replaces this screen with the location list.
            launchIntent(new Intent(getActivity(), NearbyLocationListActivity.class));
            getActivity().finish();
        default:
            break;
        }
    }
}
