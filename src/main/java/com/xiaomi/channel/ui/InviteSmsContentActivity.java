/*
 * Lets the user edit the invitation SMS before it is sent to the phone numbers and names passed as
 * extras. The text box is prefilled from a template containing the user's nickname, and a fixed
 * suffix counts against the 64-character limit. When the text fits, the complete button starts
 * InviteSmsSendTask, records "spread_has_joined" in preferences, returns RESULT_OK and finishes
 * without waiting for the send to complete.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

public class InviteSmsContentActivity extends Activity implements View.OnClickListener {
    public static final String PHONES_EXTRA = "phones";

    public static final String NAMES_EXTRA = "names";

    /**
     * Both arrays are null if the launching intent omits the extras.
     */
    String[] phones;

    String[] names;

    EditText contentEdit;

    public static final int MAX_CONTENT_LENGTH = 64;

    String suffix;

    Context context;

    public static final int pageSize = CommonApplication.nextId();

    private void sendSms() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            new InviteSmsSendTask(this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.complete:
            // The allowed body is 64 minus the suffix length. For example, with a 10-character
            // suffix and 60 characters of text, the dialog reports 54 characters allowed and 6
            // over, and nothing is sent.
            if(contentEdit.getText().length() + suffix.length() > MAX_CONTENT_LENGTH){
                new AlertDialog.Builder(context).setMessage(
                        context.getString(R.string.spread_content_out_max,  MAX_CONTENT_LENGTH - suffix.length(),contentEdit.getText().length() -  (MAX_CONTENT_LENGTH - suffix.length())))
                        .setPositiveButton(context.getString(R.string.ok_button), new InviteSmsDialogClickListener(this)).create().show();
            }else{
                // The send task is started before finish(), so it runs on after this activity is
                // gone.
                sendSms();                
                MLPreferenceUtils.putBoolean(context, "spread_has_joined", true);
                setResult(RESULT_OK);
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phones = getIntent().getStringArrayExtra(PHONES_EXTRA);
        names = getIntent().getStringArrayExtra(NAMES_EXTRA);
        this.context = this;
        setContentView(R.layout.invite_sms_content);
        suffix = getString(R.string.miliao_dot_com_xiexian);
        contentEdit = (EditText) findViewById(R.id.invite_sms_mes_content);
        contentEdit.setText(getString(R.string.spread_invite_message_templete,
                XiaoMiAccount.getInstance(this).getNickname()));
        findViewById(R.id.complete).setOnClickListener(this);
    }
}
