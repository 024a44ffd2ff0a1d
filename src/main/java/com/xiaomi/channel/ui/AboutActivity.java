/*
 * Shows the app's about screen, all in onCreate. It loads the about layout and uses a
 * channel-specific logo when ReleaseChannelUtils reports the CT channel. The version text comes
 * from the installed package's versionName, with a fallback string when that is missing. The help
 * and license text views are made to follow links.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.ReleaseChannelUtils;
import com.xiaomi.channel_mface.R;

public class AboutActivity extends Activity {

    public static final String ACTION_ABOUT = "com.xiaomi.channel.ABOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        ImageView img = (ImageView) findViewById(R.id.logo);
        if (ReleaseChannelUtils.isCtChannel()) {
            img.setImageResource(R.drawable.login_logo_ct);
        }

        TextView textView = (TextView)findViewById(R.id.about_message);
        PackageInfo info = null;
        try {
            // If the lookup throws NameNotFoundException, the exception is dropped and info stays
            // null, which sends the text to the unknown-version branch below.
            info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(info != null) {
            // The release channel fills the second format argument only in debug or RC builds;
            // release builds pass an empty string, so no channel name appears.
            textView.setText(getString(R.string.about_message1, info.versionName, 
                    (BuildSettings.IS_DEBUG || BuildSettings.IS_RC) ? ReleaseChannelUtils.getReleaseChannel() : ""));      
        } else {
            textView.setText(getString(R.string.about_message1, getString(R.string.unknown_version),
                    (BuildSettings.IS_DEBUG || BuildSettings.IS_RC) ? ReleaseChannelUtils.getReleaseChannel() : ""));
        }

        TextView help = (TextView) findViewById(R.id.help_page);
        TextView license = (TextView) findViewById(R.id.privacy_license);

        // The help view is hidden when shouldShowHelpPage is false, but it still gets the link
        // movement method below.
        if (!CommonUtils.shouldShowHelpPage(this)) {
            help.setVisibility(View.GONE);
        }
        // LinkMovementMethod makes links inside the view's text clickable.
        help.setMovementMethod(LinkMovementMethod.getInstance());
        license.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
