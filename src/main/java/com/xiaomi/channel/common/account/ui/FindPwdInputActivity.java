/*
 * Shows a single input field for recovering a password. The approach extra configures it: the
 * phone approach gets a number keypad and a phone hint, and every other approach gets a text field
 * and an account hint. The next button passes the approach to a FindPwdClickListener. The screen
 * closes itself once MiidBindInfoActivity returns RESULT_OK.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAccountHelper;

/**
 * Activity class for input info to find password
 */
public class FindPwdInputActivity extends Activity {

    // find password approaches
    public static final int APPROACH_PHONE = 0;

    /**
     * Only APPROACH_PHONE changes the input setup here; the email, security and other approaches
     * all get the same text field.
     */
    public static final int APPROACH_EMAIL = 1;

    public static final int APPROACH_SECURITY = 2;

    public static final int APPROACH_OTHER = 3;

    /**
     * Name of the extra that specifies the approach to finding password
     */
    public static final String EXTRA_FIND_PWD_APPROACH = "find_pwd_approach";

    public static final int REQUEST_CODE_BASE = CommonApplication.nextId();

    EditText inputField;
    XMAccountHelper accountHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from MiidBindInfoActivity closes this screen. Any other result leaves
        // it open for another try.
        if (requestCode == MiidBindInfoActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.find_pwd_input);
        inputField = (EditText) findViewById(IdRes.account_input);
        // A missing extra is treated as APPROACH_PHONE.
        int approach = getIntent().getIntExtra(EXTRA_FIND_PWD_APPROACH, APPROACH_PHONE);
        if (approach == APPROACH_PHONE) {
            inputField.setHint(ResourceIds.find_pwd_phone_hint);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputField.setHint(ResourceIds.find_pwd_account_hint);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        accountHelper = new XMAccountHelper(this);
        Button nextButton = (Button) findViewById(IdRes.next_button);
        nextButton.setOnClickListener(new FindPwdClickListener(this, approach));
    }
}
