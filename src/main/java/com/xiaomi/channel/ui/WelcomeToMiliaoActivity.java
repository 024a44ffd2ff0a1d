/*
 * Shows a welcome screen after registration whose confirm button calls a StartClickListener built
 * around this activity. Back presses are swallowed. showContactUploadDialog either records contact
 * matching and closes the screen, or asks through a dialog whether to upload contacts.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.CheckBox;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class WelcomeToMiliaoActivity extends Activity {
    
    /**
     * Assigned from CommonApplication.nextId() when the class loads.
     */
    public static final int DEFAULT_FLAGS = CommonApplication.nextId();
    public static final String REGISTER_SUCCEED_INFO_KEY = "register_succeed_info";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_to_miliao);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        findViewById(R.id.confirm).setOnClickListener(new StartClickListener(this));
    }
    
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
    
    /**
     * When the upload box is checked, contact matching is turned on in the shared register
     * container and the screen closes. Otherwise a dialog asks, with an agree listener that
     * receives the box and a finish listener.
     */
    final void showContactUploadDialog() {
        CheckBox cb = (CheckBox) findViewById(R.id.upload_contact);
        if (!cb.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.need_btn),
                    new AgreeDialogListener(this, cb))
                    .setNegativeButton(getString(R.string.need_not_btn),
                            new FinishDialogListener(this));
            builder.setTitle(getString(R.string.miliao));
            builder.setMessage(getString(R.string.contact_or_not));
            builder.show();
        } else {
            ChannelLauncherActivity.registerContainer.matchContacts = true;
            finish();
        }
    }
}
