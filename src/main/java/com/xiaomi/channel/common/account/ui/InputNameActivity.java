/*
 * Asks for a login name and validates it: an empty name and any name CommonUtils.checkName rejects
 * are shown as field errors. In the login-only flow, a valid name is submitted through
 * NameCreateTask behind a cancellable progress dialog, after the agreement is accepted or
 * confirmed in a dialog. In the other flow, the name is stored in the launcher's shared container
 * and the launcher is told RESULT_NAME_SET. The screen reads the shared container and the static
 * privacy URL, so the launcher must already have run.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;

/**
 * Activity class for user to input login name.
 */
public class InputNameActivity extends Activity implements View.OnClickListener {

    public static final int REQUEST_CODE_BASE = CommonApplication.nextId();

    /**
     * result code: user has set a name
     */
    public static final int RESULT_NAME_SET = 2;

    /**
     * On this result the launcher opens the password screen with SMS sending requested.
     */
    public static final int RESULT_NAME_SKIP = 3;

    Button nextButton;

    private EditText nameInput;

    /**
     * verifyAndSubmit reads this flag; while it is false, the agreement dialog is shown instead of
     * submitting.
     */
    boolean agreementChecked = false;

    /**
     * In FLOW_LOGIN_ONLY the name goes through verifyAndSubmit. Otherwise it is only stored in the
     * container and RESULT_NAME_SET sends the launcher to phone entry.
     */
    private void submitName(String name) {
        if (CommonLoginLauncherActivity.registerContainer.flowState == CommonLoginLauncherActivity.FLOW_LOGIN_ONLY) {
            verifyAndSubmit(name);
        } else {
            CommonLoginLauncherActivity.registerContainer.name = nameInput.getText().toString();
            setResult(RESULT_NAME_SET);
            finish();
        }
    }

    /**
     * The agree button's NameConfirmClickListener receives the name so submission can continue
     * after consent. Cancel only closes the dialog.
     */
    private void showConfirmDialog(final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.agreement_dialog_title).setMessage(ResourceIds.agreement_dialog_message)
                .setPositiveButton(ResourceIds.agreement_dialog_agree,
                        new NameConfirmClickListener(this, name))
                .setNegativeButton(ResourceIds.agreement_dialog_cancel, null).create().show();
    }

    /**
     * Package-private and final so that the dialog listener can call it. Without the agreement
     * checked, it shows the confirmation dialog; otherwise it submits in the background.
     */
    final void verifyAndSubmit(String name) {
        if (!agreementChecked) {
            showConfirmDialog(name);
        } else if (!XiaoMiJID.isLoggedIn(this)) {
            submitNameAsync(name);
        } else {
            submitNameAsync(name);
        }
    }

    /**
     * The dialog can be cancelled, and its cancel listener is given the running task, so backing
     * out of the dialog can reach the task.
     */
    private void submitNameAsync(String name) {
        ProgressDialog progressDialog =
                ProgressDialog.show(this, null,
                        getResources().getText(ResourceIds.submit_name_progress));

        progressDialog.setCancelable(true);
        AsyncTask< Void, Void, Void > task =
                new NameCreateTask(this, this, name, null, progressDialog).execute();
        progressDialog.setOnCancelListener(new InputNameTaskCancelListener(this, task));
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString();
        // An empty name is rejected before CommonUtils.checkName runs.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(ResourceIds.name_empty_error));
            nameInput.requestFocus();
        } else {
            // checkName returns 0 when the name is accepted, otherwise the resource id of the
            // error text.
            int strResId = CommonUtils.checkName(name);
            if (strResId != 0) {
                nameInput.setError(getString(strResId));
                nameInput.requestFocus();
            } else {
                submitName(name);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.input_name);

        // Builds an HTML anchor from two strings and the launcher's privacyUrl.
        // LinkMovementMethod, set below, makes the link respond to taps.
        String privacyKeyWords =
                String.format("%1$s<a href=\"%2$s\">%3$s</a>",
                        getString(ResourceIds.privacy_prefix),
                        CommonLoginLauncherActivity.privacyUrl,
                        getString(ResourceIds.privacy_link_text));
        ((TextView) findViewById(IdRes.privacy_text)).setText(Html.fromHtml(privacyKeyWords));

        nameInput = (EditText) findViewById(IdRes.name_input);
        // Prefills any name already in the container, for example when the flow returns here from
        // phone entry.
        nameInput.setText(CommonLoginLauncherActivity.registerContainer.name);
        nextButton = (Button) findViewById(IdRes.name_next_button);
        nextButton.setOnClickListener(this);

        ((TextView) findViewById(IdRes.privacy_text)).setMovementMethod(LinkMovementMethod.getInstance());

        ((CheckBox) findViewById(IdRes.agreement_checkbox))
                .setOnCheckedChangeListener(new NameCheckedChangeListener(this));
    }
}
