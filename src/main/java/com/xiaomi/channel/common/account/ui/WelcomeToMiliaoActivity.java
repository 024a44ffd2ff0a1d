/*
 * Shows a welcome screen whose message is formatted with CommonLoginLauncherActivity.appName. Its
 * enter button is handled by a FinishClickListener bound to this activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class WelcomeToMiliaoActivity extends Activity {
  public static final String REGISTER_SUCCEED_EXTRA = "register_succeed_info";

  /**
   * Assigned once, when the class loads, from CommonApplication.nextId().
   */
  public static final int appOption = CommonApplication.nextId();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.welcome_to_miliao);
    // Asks for a 32-bit RGBA window format for this screen.
    getWindow().setFormat(PixelFormat.RGBA_8888);

    ((TextView)findViewById(R.id.welcome_message)).setText(
        getString(R.string.welcome_to_miliao_format, CommonLoginLauncherActivity.appName));

    findViewById(R.id.enter_button).setOnClickListener(new FinishClickListener(this));
  }

  /**
   * Left empty so the back key is ignored; the screen is meant to be left through the enter
   * button.
   */
  @Override
  public void onBackPressed() {
  }
}
