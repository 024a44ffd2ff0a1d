/*
 * Collects a nickname during registration. onCreate builds an agreement line linking to
 * CommonLoginLauncherActivity.privacyUrl, prefills the name from the shared registerContainer, and
 * opens the SMS prompt at once when EXTRA_SEND_SMS_NEEDED is set. onClick validates the name and
 * stores it back into registerContainer. Depending on registerContainer.flowState, it then either
 * calls saveName or returns RESULT_NAME_SET to the caller. saveName may demand the SMS prompt
 * first; otherwise it runs a cancellable SetNameTask under a progress dialog. updateNickname is
 * the static network call that posts the nickname.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNameActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_SEND_SMS_NEEDED = "send_sms_needed";
    public static final int RESULT_NAME_SKIPPED = 3;
    public static final int RESULT_NAME_SET = 2;
    public static final int requestCode = CommonApplication.nextId();

    private EditText nameInput;
    Button nextButton;
    XMAccount account;
    private boolean smsNeeded;

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString();
        // Empty input gets its own message before checkName runs. After that, a non-zero id from
        // checkName is treated as an error string resource.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(ResourceIds.name_empty));
            nameInput.requestFocus();
        } else {
            int stringId = CommonUtils.checkName(name);
            if (stringId != 0) {
                nameInput.setError(getString(stringId));
                nameInput.requestFocus();
            } else {
                // Written into registerContainer before either branch, and onCreate prefills the
                // field from this same value when the screen is opened again.
                CommonLoginLauncherActivity.registerContainer.name = nameInput.getText()
                        .toString();
                // Only this flowState value saves the name from here. Any other state finishes
                // with RESULT_NAME_SET and leaves the name in registerContainer.
                if (CommonLoginLauncherActivity.registerContainer.flowState == 259) {
                    saveName(name);
                } else {
                    setResult(RESULT_NAME_SET);
                    finish();
                }
            }
        }
    }

    final void saveName(String nickName) {
        // When an SMS is needed but smsSent is still false (SetPasswordActivity sets it after
        // sending), the name is not saved yet. Instead the dialog opens, with force true and the
        // nickname passed to its confirm listener.
        if (smsNeeded && !CommonLoginLauncherActivity.registerContainer.smsSent) {
            showSmsDialog(true, nickName);
        } else {
            CharSequence message = getResources().getText(ResourceIds.set_name_progress);
            ProgressDialog dialog = ProgressDialog.show(this, null, message);
            dialog.setCancelable(true);
            SetNameTask task = new SetNameTask(this, nickName, dialog);
            // The result of execute is cast back to SetNameTask and given to the
            // TaskCancelListener. Because the dialog is cancelable, dismissing it with back
            // reaches that listener for this task.
            task = (SetNameTask) task.execute();
            dialog.setOnCancelListener(new TaskCancelListener(this, task));
        }
    }

    /**
     * The cancel button has a null listener, so it only closes the dialog.
     */
    private void showSmsDialog(boolean force, final String nickName) {
        new AlertDialog.Builder(this).setTitle(ResourceIds.send_sms_title)
                .setMessage(ResourceIds.send_sms_message)
                .setPositiveButton(ResourceIds.send_sms_confirm, new SetNameConfirmListener(this, force, nickName))
                .setNegativeButton(ResourceIds.send_sms_cancel, null).create().show();
    }

    /**
     * Posts nick and uuid, with the user's id and token, to nickPutUrl formatted with the uuid. It
     * returns true only when the reply is JSON whose "S" field equals "ok", ignoring case; for
     * example, {"S":"OK"} gives true. An empty reply, a missing "S", any other value, an
     * IOException or malformed JSON all give false, and exceptions are logged rather than thrown.
     */
    public static boolean updateNickname(Context context, String uuid, String nickname,
            String userId, String token) {
        boolean ret = false;
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("nick", nickname));
        pairs.add(new BasicNameValuePair("uuid", uuid));

        String url = String.format(NetworkEndpoints.nickPutUrl, uuid);
        try {
            String response = HttpRequestHelper.postWithAuth(context, userId, token, url,
                    pairs);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("S")) {
                    String message = jsonObject.getString("S");
                    if (message.equalsIgnoreCase("ok")) {
                        ret = true;
                    }
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.set_name_activity);
        // %1$s is the prefix text, %2$s the privacy URL used as the href, and %3$s the link text,
        // so Html.fromHtml turns only the third part into a link.
        String pattern = "%1$s<a href=\"%2$s\">%3$s</a>";
        String html = String.format(pattern, getString(ResourceIds.agreement_prefix),
                CommonLoginLauncherActivity.privacyUrl, getString(ResourceIds.agreement_link));
        TextView clickView = (TextView) findViewById(IdRes.agreement_text);
        clickView.setText(Html.fromHtml(html));
        account = CommonLoginLauncherActivity.registerContainer.newAccount;
        nameInput = (EditText) findViewById(IdRes.name_input);
        nameInput.setText(CommonLoginLauncherActivity.registerContainer.name);
        nextButton = (Button) findViewById(IdRes.next_button);
        nextButton.setOnClickListener(this);
        TextView agreeView = (TextView) findViewById(IdRes.agreement_text);
		// LinkMovementMethod is what makes the anchor in the agreement text respond to taps.
		agreeView.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox agreeBox = (CheckBox) findViewById(IdRes.agree_checkbox);
		agreeBox.setOnCheckedChangeListener(new SetNameCheckedListener(this));

        Intent intent = getIntent();
        smsNeeded = intent.getBooleanExtra(EXTRA_SEND_SMS_NEEDED, false);
        // Shown with force false and no nickname, unlike the call from saveName.
        if (smsNeeded) {
            showSmsDialog(false, null);
        }
    }
}
