/*
 * Collects a Mi ID or an email for password recovery, choosing hint and keyboard from the
 * find_pwd_approach extra. The confirm button hands the work to FindPwdSubmitListener with this
 * activity and the approach, and the screen finishes when a request using
 * MiidBindInfoActivity.sCommonFlags returns RESULT_OK.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class FindPwdInputActivity extends Activity {

    /**
     * Intent extra key; when absent, the approach defaults to 0, APPROACH_MIID.
     */
    public static final String EXTRA_FIND_PWD_APPROACH = "find_pwd_approach";
    public static final int APPROACH_MIID = 0;
    public static final int APPROACH_EMAIL = 1;
    public static final int APPROACH_PHONE = 2;
    public static final int APPROACH_THIRD = 3;
    /**
     * Assigned once from CommonApplication.nextId() when the class loads.
     */
    public final static int requestCode = CommonApplication.nextId();

    EditText inputField;
    AccountApi accountManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for that request code closes this screen; every result still reaches
        // super.
        if (requestCode == MiidBindInfoActivity.sCommonFlags) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_input);
        inputField = (EditText) findViewById(R.id.input_field);

        int approach = getIntent().getIntExtra(EXTRA_FIND_PWD_APPROACH, 0);
        // Any approach other than 0 gets the email hint and a text keyboard; for example, extra 2
        // (phone) also shows the email hint.
        if (approach == APPROACH_MIID) {
            inputField.setHint(R.string.pls_input_your_miid);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputField.setHint(R.string.pls_input_your_email);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Package-private, like inputField, so classes in this package holding the activity can
        // reach it.
        accountManager = new AccountApi(this);

        Button sendEmail = (Button) findViewById(R.id.confirm);
        sendEmail.setOnClickListener(new FindPwdSubmitListener(this, approach));
    }
}
