/*
 * Collects and checks a display name during registration, then either returns it to the caller or
 * uploads it. onClick validates the input and stores it in the shared
 * ChannelLauncherActivity.registerContainer. When the register pattern matches, it calls
 * submitName, which either shows a bind-phone dialog or runs SetNameSaveTask behind a cancelable
 * progress dialog. sendNickUpdate is a static, blocking HTTP helper that posts the nick and uuid
 * and reports whether the server replied with status "ok". onCreate must run first, because it
 * sets nameInput and sendSmsNeeded, which the other methods read.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNameActivity extends Activity implements View.OnClickListener {

    /**
     * True if the bind-phone SMS has to be sent.
     */
    public static final String EXTRA_SEND_SMS_NEEDED = "send_sms_needed";
    /**
     * Result codes passed to setResult; RESULT_NAME_SET is sent when the name is only stored and
     * not uploaded.
     */
    public static final int RESULT_NAME_SET = 2;
    public static final int RESULT_FAILED = 3;
    /**
     * Assigned once, from CommonApplication.nextId(), when the class is initialised.
     */
    public static final int REQUEST_CODE = CommonApplication.nextId(); 

    Button confirmButton;
    /**
     * Copied from the EXTRA_SEND_SMS_NEEDED intent extra in onCreate and false when the extra is
     * absent; submitName reads it on every call.
     */
    private boolean sendSmsNeeded;
    private EditText nameInput;
    AccountInfo accountInfo;

    /**
     * Before anything is uploaded, the bind-phone dialog is shown instead when the SMS is still
     * needed and registerContainer.smsSent is false. SetPasswordActivity sets smsSent once it has
     * already sent the register SMS.
     */
    final void submitName(String name) {
        if (sendSmsNeeded && !ChannelLauncherActivity.registerContainer.smsSent) {
            showBindPhoneDialog(true, name);
            return;
        }
        
        // The dialog is cancelable, so it can be closed by the user while the upload task is still
        // running.
        final ProgressDialog pd = ProgressDialog.show(this, null, getResources().getText(
                R.string.updating_to_server));
        pd.setCancelable(true);

        // The task receives the dialog as well as the name and activity.
        SetNameSaveTask task = new SetNameSaveTask(this, name, pd);
        task.execute(new Void[0]);
        // The cancel listener is attached after execute and is given the running task, so it
        // exists only once the task has started.
        pd.setOnCancelListener(new SetNameCancelListener(this, task));
    }

    /**
     * The positive button's listener receives the SMS flag and the pending name. The negative
     * button has a null listener, so it only closes the dialog and nothing is uploaded.
     */
    private void showBindPhoneDialog(boolean isSendSms, String name) {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.bind_phone)
        .setMessage(R.string.send_sms_tips)
        .setPositiveButton(R.string.confirm,new SetNameDialogClickListener(this, isSendSms, name))
        .setNegativeButton(R.string.cancel,null)
        .create();
        dialog.show();
    }

    /**
     * Blocks on an HTTP post, so it must run off the main thread. It returns true only when the
     * reply is non-empty JSON whose "S" field equals "ok" in any letter case. For example,
     * {"S":"OK"} gives true. An empty reply, a missing "S", an IOException or a JSONException
     * gives false, and the exception is logged.
     */
    public static boolean sendNickUpdate(Context ctx, String uuid, String nick, String httpToken, String accessToken) {
        boolean updated = false;
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("nick", nick));
        values.add(new BasicNameValuePair("uuid", uuid));
        // The uuid goes into the nickPutUrl format and is also sent as a form value.
        String url = String.format(NetworkEndpoints.nickPutUrl, uuid);
        try {
            String result = HttpRequestHelper.postWithAuth(ctx, httpToken, accessToken, url, values);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.has("S") && json.getString("S").equalsIgnoreCase("ok")) {
                    updated = true;
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return updated;
    }


    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString();
        // An empty name is rejected before checkName runs, and focus goes back to the field so the
        // error shows.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.name_cannot_be_empty));
            nameInput.requestFocus();
            return;
        }
        // checkName returns 0 for an accepted name, otherwise a string resource id for the
        // error.
        int errorId = CommonUtils.checkName(name);
        if (errorId != 0) {
            nameInput.setError(getString(errorId));
            nameInput.requestFocus();
            return;
        }
        // Reads the same text as name; the field is not changed between the two reads.
        String nameStr = nameInput.getText().toString();
        // The name is kept in registerContainer.name, which onCreate reads back into the input.
        // It is uploaded from here only when registerContainer.pattern is 259. Otherwise the caller gets
        // RESULT_NAME_SET.
        ChannelLauncherActivity.registerContainer.name = nameStr;
        if (ChannelLauncherActivity.registerContainer.pattern == 259) {
            submitName(name);
        } else {
            setResult(RESULT_NAME_SET);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_name);
        accountInfo = ChannelLauncherActivity.registerContainer.account;
        nameInput = (EditText)findViewById(R.id.my_name_input);
        // Restores a name kept from an earlier visit to this step.
        nameInput.setText(ChannelLauncherActivity.registerContainer.name);
        confirmButton = (Button) findViewById(R.id.set_my_name_button);
        confirmButton.setOnClickListener(this);
        TextView linceseText = (TextView) this.findViewById(R.id.license_link);
        // LinkMovementMethod makes the links in the license text respond to taps.
        linceseText.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox licenseCb = (CheckBox) findViewById(R.id.agree_license);
        licenseCb.setOnCheckedChangeListener(new SetNameCheckListener(this));
        // Read last in onCreate; it is only used later, from submitName.
        sendSmsNeeded = this.getIntent().getBooleanExtra(EXTRA_SEND_SMS_NEEDED, false);
    }
    
}
