/*
 * Screen shown after registration that displays the new account id and an info text from the
 * intent, with the back key ignored. Its confirm button listener calls promptUploadContacts. That
 * method either asks whether to upload contacts or, when the box is ticked, marks contact matching
 * on the shared register container. It may also send the registration SMS, and then it finishes.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

public class RegisterSucceedActivity extends Activity {
    public static final String SEND_SMS = "send_sms";
    public static final String REGISTER_SUCCEED_INFO = "register_succeed_info";
    
    /**
     * Generated once, at class initialisation, from the application's id counter.
     */
    public static final int DEFAULT_FLAG = CommonApplication.generateUniqueId();
    
    /**
     * From SEND_SMS; false when the extra is absent.
     */
    boolean sendSms;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.register_succeed);
        
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        String info = this.getIntent().getStringExtra(REGISTER_SUCCEED_INFO);
        sendSms = this.getIntent().getBooleanExtra(SEND_SMS, false);
        
        TextView miid = (TextView) findViewById(R.id.miid);
        // This assumes ChannelLauncherActivity.registerContainer and its account were filled in
        // before this activity started.
        miid.setText(ChannelLauncherActivity.registerContainer.account.uuid);
        TextView infoView = (TextView) findViewById(R.id.info);
        infoView.setText(info);
        View ok = findViewById(R.id.confirm);
        ok.setOnClickListener(new RegisterSucceedClickListener(this));
    }
    
    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }
    
    /**
     * An unticked box shows a dialog instead of finishing. Its positive listener receives the
     * checkbox, and the neutral listener handles "no".
     */
    final void promptUploadContacts() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.upload_contact);
        if (!checkBox.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.need_btn), new RegisterSucceedCheckListener(this, checkBox))
                    .setNeutralButton(getString(R.string.need_not_btn), new RegisterSucceedDialogListener(this));

            builder.setTitle(getString(R.string.miliao));
            builder.setMessage(getString(R.string.contact_or_not));
            builder.show();
            
        } else {
            // The choice is stored before finish() so the launcher saves it with the account.
            ChannelLauncherActivity.registerContainer.matchContacts = true;
            // Sent for the new account's uuid only when the caller asked for it.
            if(sendSms){
                PhoneRegisterHelper.sendRegisterSms(this, ChannelLauncherActivity.registerContainer.account.uuid);
            }
            finish();
            // finish() does not return early, so the statistic is still recorded for this context.
            MiliaoStatistic.recordTask(9011, this);
        }
    }
}
