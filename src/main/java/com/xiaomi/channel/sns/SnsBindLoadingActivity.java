/*
 * Sits between a bind request and the WebView screen. onCreate forwards the bind type to
 * SnsBindActivity and waits for its result. When that result arrives under SnsBinder.REQUEST_CODE,
 * whatever its result code, a BuddyFetchTask asks the server whether the binding exists and sets
 * this activity's result from the answer before finishing.
 */
package com.xiaomi.channel.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.xiaomi.channel.common.sns.SnsBinder;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel_mface.R;

public class SnsBindLoadingActivity extends Activity {

    /**
     * Read from the intent in onCreate; BuddyFetchTask looks it up in the user's external id
     * settings.
     */
    String bindType = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SnsBinder.REQUEST_CODE == requestCode) {
            AsyncTaskUtils.executeTask(new BuddyFetchTask(this), new Void[] {});
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Stretches the window to the full display size, anchored at the top, as SnsBindActivity
        // does.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sns_bind_loading_activity);
        bindType = getIntent().getStringExtra(SnsBindActivity.EXTRA_BIND_TYPE);
        Intent intent = new Intent(this, SnsBindActivity.class);
        intent.putExtra(SnsBindActivity.EXTRA_BIND_TYPE, bindType);
        startActivityForResult(intent, SnsBinder.REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
