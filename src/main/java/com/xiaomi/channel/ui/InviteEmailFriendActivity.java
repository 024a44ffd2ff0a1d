/*
 * Takes an email user name, a provider and a password, checks them, and starts
 * FindExternalContactsTask to look up contacts for that mailbox. The provider names come from a
 * string array resource and are shown in a dialog. The dialog's adapter receives this activity,
 * and the chosen provider ends up in selectedProviderIndex, which onClick uses on confirm. The
 * confirm button and the provider chooser both route to the same onClick, which tells them apart
 * by view id. Password visibility is toggled by a separate listener that is given this activity
 * and the toggle view.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.FindExternalContactsTask;
import com.xiaomi.channel_mface.R;

public final class InviteEmailFriendActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "InviteEmailFriendActivity";
    private Button confirmButton;
    public static final String KEY_ACCOUNT_NAME = "key_account_name";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_MAIN_ACTION = "key_main_action";
    public static final String KEY_SNS_TYPE = "key_sns_type";
    AlertDialog emailDialog;
    EditText passwordInput;
    TextView chooseEmailView;
    String[] supportedEmails;
    RadioButton providerRadio;
    /**
     * -1 means no provider has been chosen, in which case the user name must already contain a
     * supported domain.
     */
    int selectedProviderIndex = -1;
    Handler handler = new Handler();
    private EditText usernameInput;
    boolean showPassword = true;

    /**
     * A new list view is inflated each time the chooser opens; the adapter holds this activity so
     * a pick can be reported back.
     */
    private View createProviderListView() {
        View layout = getLayoutInflater().inflate(R.layout.email_list_radio_group, null);
        ListView providerList = (ListView) layout.findViewById(R.id.email_provider_list);
        providerList.setDividerHeight(0);
        providerList.setAdapter(new EmailProviderAdapter(this, this,
                R.layout.email_list_radio_item, R.id.email_provider, supportedEmails));
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_email_friends);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        usernameInput = ((EditText) findViewById(R.id.email_username));
        passwordInput = ((EditText) findViewById(R.id.email_password));

        chooseEmailView = (TextView) findViewById(R.id.choose_email);
        chooseEmailView.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.ok_button);

        TextView hint = (TextView) this.findViewById(R.id.good_to_know);
        hint.setText(R.string.password_tips);

        supportedEmails = this.getResources().getStringArray(R.array.supported_emails);

        TextView showPassword = (TextView) this.findViewById(R.id.show_pwd_cb);
        showPassword.setOnClickListener(new PasswordVisibilityToggleListener(this, showPassword));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            String username = usernameInput.getText().toString();
            if (TextUtils.isEmpty(username)) {
                usernameInput.setError(getString(R.string.err_input_email_address));
                usernameInput.requestFocus();
                return;
            } else {
                // With a provider picked, "bob" and index 1 become "bob@" plus supportedEmails[1];
                // a domain the user already typed is not removed.
                if (selectedProviderIndex >= 0) {
                    int i = selectedProviderIndex;
                    username = username + "@" + supportedEmails[i];
                } else {
                    boolean isCompleteEmail = false;
                    // Any supported domain appearing anywhere in the text counts, and the loop
                    // keeps scanning after a match.
                    for (int k = 0; k < supportedEmails.length; k++) {
                        if (username.contains(supportedEmails[k])) {
                            isCompleteEmail = true;
                        }
                    }
                    if (!isCompleteEmail) {
                        usernameInput.setError(getString(R.string.please_input_valid_username));
                        usernameInput.requestFocus();
                        return;
                    }
                }
            }

            // Runs on the composed address in both cases, so text that merely contains a domain
            // can still fail here.
            if (!CommonUtils.isValidEmail(username)) {
                usernameInput.setError(getString(R.string.please_input_valid_username));
                usernameInput.requestFocus();
                return;
            }

            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.err_input_email_pwd));
                passwordInput.requestFocus();
                return;
            }

            if (CommonUtils.isNetworkAvailable(this)) {
                // The field is cleared before the task starts, while the local copy of the
                // password is handed to the task.
                passwordInput.setText("");
                new FindExternalContactsTask(this, username, password, 0).execute();
            } else {
                Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.choose_email) {
            View layout = createProviderListView();
            // Only a cancel button is added; choosing a provider happens in the list itself.
            emailDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.choose_from_email_list)
                    .setNegativeButton(R.string.btn_cancel, new EmptyDialogClickListener(this))
                    .create();
            emailDialog.setView(layout);
            emailDialog.show();
        }
    }

}
