/*
 * A preference dialog that shows a statistics summary from DebugLogUtils, read once when the
 * preference is constructed, with an OK button and a clear-statistics button.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel_mface.R;

public class ShowStatDialog extends DialogPreference {
    public ShowStatDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPositiveButtonText(R.string.ok_button);
        this.setNegativeButtonText(R.string.clear_statistics);
        this.setDialogMessage(DebugLogUtils.getStatSummary(context));
    }

    /**
     * The clear button does not clear anything directly. It opens a second dialog whose confirm
     * button runs DebugLogDialogListener. The base onClick still runs for every button.
     */
    public void onClick(DialogInterface dialog, int which) {
        if(which == -2) {//-2为negative
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(R.string.show_stat);
            builder.setMessage(R.string.clear_stat_confirm);
            builder.setPositiveButton(R.string.confirm, new DebugLogDialogListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        super.onClick(dialog, which);
    }

}
