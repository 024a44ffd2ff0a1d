/*
 * A settings-screen dialog preference with OK and Cancel buttons that starts the network diagnosis
 * when OK is pressed.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.xiaomi.channel.control.NetworkDiagnoser;
import com.xiaomi.channel_mface.R;

public class RunDiagnoseDialog extends DialogPreference {

    public RunDiagnoseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(R.string.ok_button);
        setNegativeButtonText(R.string.cancel);
        setDialogMessage(R.string.diagnose_dialog_content);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts the diagnosis; the preference's context must be an
        // Activity, or the cast throws ClassCastException. The superclass call afterwards keeps
        // DialogPreference's normal button handling.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NetworkDiagnoser.getInstance((Activity) getContext()).startDiagnose();
        }
        super.onClick(dialog, which);
    }

}
