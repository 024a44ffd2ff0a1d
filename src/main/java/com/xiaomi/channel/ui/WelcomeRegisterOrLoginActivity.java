/*
 * Shows the first screen with register and login buttons, plus a Sina login entry when CommonUtils
 * enables it. It stretches the background image to the screen width, shows the installed version
 * name, and records a statistic action when created. Each button gets a listener built around this
 * activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

public class WelcomeRegisterOrLoginActivity extends Activity {

    public static final int MODE_LOGIN = 2;
    public static final int MODE_REGISTER = 3;
    public static final int MODE_SINA = 4;
    /**
     * Takes its value from CommonApplication.nextId() when the class is loaded, unlike the fixed
     * mode constants.
     */
    public static final int MODE_DEFAULT = CommonApplication.nextId();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_register_or_login);
        ImageView imgBg = (ImageView) findViewById(R.id.wel_img);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, so outWidth and outHeight are filled without loading the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.login_index_bg, options);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The image is stretched only when the screen is wider than it, keeping the aspect ratio:
        // a 720x400 image on a 1080-wide screen gets a height of 400 * 1080 / 720 = 600.
        if (screenWidth > options.outWidth) {
            int actualHeight = options.outHeight * screenWidth / options.outWidth;
            ViewGroup.LayoutParams params = imgBg.getLayoutParams();
            params.height = actualHeight;
            imgBg.setLayoutParams(params);
        }
        findViewById(R.id.register_new_btn).setOnClickListener(new RegisterClickListener(this));
        findViewById(R.id.login_btn).setOnClickListener(new ConfirmClickListener(this));
        View sinaView = findViewById(R.id.login_view_sina);
        // The Sina entry is made visible and clickable only when enabled.
        if (CommonUtils.isSinaLoginEnabled(this)) {
            sinaView.setVisibility(View.VISIBLE);
            sinaView.setOnClickListener(new SkipClickListener(this));
        }
        TextView versionText = (TextView) findViewById(R.id.version_info);
        PackageInfo version = null;
        // If the package lookup fails, the exception is dropped and version stays null, so the
        // unknown-version text is shown.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (version != null) {
            versionText.setText(getString(R.string.about_message1, version.versionName, ""));
        } else {
            versionText.setText(getString(R.string.about_message1, getString(R.string.unknown_version), ""));
        }
        MiliaoStatistic.recordAction(this, 9002);
    }
}
