/*
 * Handles confirmation of a reminder time. It turns the activity's selected day, hour and minute
 * strings into epoch milliseconds and rejects a one-off time already in the past with a toast.
 * Otherwise it moves on to choosing recipients. When the intent asks for the recipient picker,
 * which is the default when the extra is absent, it starts that picker for a result. If not, it
 * feeds the intent's target account straight into the activity's own result handler and then opens
 * a chat with that account.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.ui.bigGroup.MucComposeMessageActivity;
import com.xiaomi.channel_mface.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

class RemindSetTimeConfirmListener implements View.OnClickListener {
    final RemindSetTimeActivity activity;

    RemindSetTimeConfirmListener(RemindSetTimeActivity remindSetTimeActivity) {
        this.activity = remindSetTimeActivity;
    }

    @Override
    public void onClick(View view) {
        // A repeating reminder only uses the clock time, so the day is reset to today and the
        // past-time check below is skipped.
        if (this.activity.daysOfWeek.isRepeating()) {
            this.activity.selectedDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        // selectedDay must split on "-" into three numeric parts, and the hour and minute must be
        // numeric, or parseInt throws. The month is lowered by one because GregorianCalendar
        // counts months from 0, so a month part of 03 becomes index 2.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(Integer.parseInt(this.activity.selectedDay.split("-")[0]), Integer.parseInt(this.activity.selectedDay.split("-")[1]) - 1, Integer.parseInt(this.activity.selectedDay.split("-")[2]), Integer.parseInt(this.activity.selectedHour), Integer.parseInt(this.activity.selectedMinute), 0);
        this.activity.remindTime = gregorianCalendar.getTimeInMillis();
        if (this.activity.daysOfWeek.isRepeating() || this.activity.remindTime >= System.currentTimeMillis()) {
            Intent intent;
            if (this.activity.getIntent().getBooleanExtra("is_show_recipient_activity", true)) {
                intent = new Intent(this.activity, RecipientsSelectActivity.class);
                intent.putExtra("extra_selected_types", new int[]{2, 6});
                intent.putExtra("extra_selected_modes", new int[]{1, 1});
                // The same request code is passed when the result is injected directly below, so
                // onActivityResult receives it on both paths.
                this.activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
                return;
            }
            Intent resultData = new Intent();
            resultData.putExtra("ext_sel_recips", new String[]{this.activity.getIntent().getStringExtra("target_account_name")});
            // -1 is Activity.RESULT_OK, so onActivityResult sees a successful result whose only
            // recipient is the target account. A missing or empty target still goes through this
            // call but opens no chat afterwards.
            this.activity.onActivityResult(RecipientsSelectActivity.DEFAULT_MAX_SELECTION, -1, resultData);
            String stringExtra = this.activity.getIntent().getStringExtra("target_account_name");
            if (!TextUtils.isEmpty(stringExtra)) {
                // Accounts ending in "muc" open the group compose screen, and all others open the
                // one-to-one screen. 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which drops
                // activities above an existing instance of that screen.
                if (stringExtra.endsWith("muc")) {
                    intent = MucComposeMessageActivity.createIntent(this.activity, stringExtra);
                    intent.setFlags(67108864);
                    this.activity.startActivity(intent);
                    return;
                }
                intent = ComposeMessageActivity.createIntent(this.activity, stringExtra);
                intent.setFlags(67108864);
                this.activity.startActivity(intent);
            }
        } else {
            Toast.makeText(this.activity, R.string.remind_set_time_invalid_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
