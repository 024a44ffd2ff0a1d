/*
 * Preference dialog that confirms logging off and may first remind the user to set a password or
 * bind an email. setupDialog chooses the title, message, buttons and click actions through
 * configureReminder and falls back to the plain log-off prompt when it returns false. onClick then
 * sends the positive button to whichever listener was stored, and every other button logs off by
 * releasing the VoIP media engine and starting LogoffTask.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

public class LogoffDialog extends DialogPreference {

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    final Context context;

    public LogoffDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns true when it has configured a reminder. The first case is a new account whose reset
     * flag is 0, i.e. no password set yet. Otherwise, if CommonUtils.o(context) is false, the
     * user's buddy entry is checked for phone ("PH") and email ("EM") bindings. The last return is
     * reached only when CommonUtils.o(context) is true.
     */
    private boolean configureReminder() {
        if (XiaoMiAccount.getInstance().getAccountInfo().isNew == 1
                && XiaoMiAccount.getInstance().getAccountInfo().reset == 0) {

            this.setDialogTitle(R.string.kindly_reminder);
            this.setDialogMessage(R.string.notif_pwd_not_set);

            this.setPositiveButtonText(R.string.set_password);
            this.setNegativeButtonText(R.string.logoff_anyway);

            // In this case the positive button, labelled to set the password, runs the listener
            // stored in negativeListener, because onClick tries that field first.
            this.negativeListener = new ResetPasswordClickListener(this);

            return true;

        } else {
            if (!CommonUtils.o(this.context)) {
                BuddyEntry buddy = BuddyCache.getByAccount(XiaoMiAccount.getInstance(context).getBareJid(), context);
                ArrayList<BuddyEntry.ExternalIdSetting> exl = buddy.getExternalIdSettings().get("PH");
                
                if(exl != null) {
                    for (BuddyEntry.ExternalIdSetting eis : exl) {
                        // Any bound phone number not starting with "+" ends the check with no
                        // reminder, before email is looked at.
                        if (eis.binded && !eis.contactValue.startsWith("+")) {
                            return false;
                        }
                    }
                }
                
                exl = buddy.getExternalIdSettings().get("EM");
                boolean emailExisted = false;
                boolean emailBinded = false;
                
                // emailExisted means at least one email entry is present; emailBinded means at
                // least one of those is bound.
                if(exl != null && exl.size() > 0) {
                    emailExisted = true;
                    
                    for (BuddyEntry.ExternalIdSetting eis : exl) {
                        if (eis.binded) {
                            emailBinded = true;
                            break;
                        }
                    }
                }

                if (!emailExisted) {
                    this.setDialogTitle(R.string.email_bind_remind_title);
                    this.setDialogMessage(R.string.email_bind_remind_desc);

                    this.setPositiveButtonText(R.string.bind_email);
                    this.setNegativeButtonText(R.string.logoff_now);

                } else if (emailBinded) {
                    // A bound email needs no reminder, so the plain log-off prompt is used.
                    return false;
                } else {
                    this.setDialogTitle(R.string.remind);
                    this.setDialogMessage(R.string.bind_remind_email_unbinded);

                    this.setPositiveButtonText(R.string.resend_bind_email);
                    this.setNegativeButtonText(R.string.logoff_now);
                }
                
                // Stays null when there is no email entry; otherwise only the first entry is
                // passed on, even if a later one is the bound one.
                BuddyEntry.ExternalIdSetting email = null;
                
                if(emailExisted) {
                    email = exl.get(0);
                }

                // Cleared so that onClick runs positiveListener for the positive button.
                this.negativeListener = null;
                this.positiveListener = new LogoffBindAccessClickListener(this, email, buddy);

                return true;
            }
        }

        return false;
    }

    /**
     * The media engine is released and its field cleared before the log-off task starts, so no
     * VoIP session is still running after log-off.
     */
    private void logoff() {
    	if (VoipDataModel.getInstance().mediaEngine != null) {
    		MyLog.d("VOIP: logoff the Voip Media service!");
        	VoipDataModel.getInstance().mediaEngine.release();
        	VoipDataModel.getInstance().mediaEngine = null;
        }
        new LogoffTask(this).execute();
    }

    /**
     * Must run before the dialog is shown, since the title, buttons and listeners it sets are what
     * the dialog displays and what onClick dispatches to.
     */
    public void setupDialog() {
        if (!this.configureReminder()) {
            this.setDialogTitle(R.string.logoff);
            this.setDialogMessage(R.string.logoff_tips);

            this.setPositiveButtonText(R.string.logoff_cancel);
            this.setNegativeButtonText(R.string.logoff_now);

            // With both listeners cleared, the positive button only closes the dialog and only the
            // negative button logs off.
            this.negativeListener = null;
            this.positiveListener = null;

        }
    }
    	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative listener wins when both fields are set.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            if (this.negativeListener != null) {
                this.negativeListener.onClick(null);
            } else if(this.positiveListener != null){
                this.positiveListener.onClick(null);
            }
        } else {
            this.logoff();
        }
        // Called last so the base class still records which button closed the dialog.
        super.onClick(dialog, which);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);
    }

}
