/*
 * Handles three remind-alarm actions, each keyed on the intent's data URI. Trigger shows
 * PopRemindActivity and reschedules the remind when needed. Add reads the remind row and schedules
 * its alarm. Cancel removes the alarm for that URI. Rows are read through the content resolver
 * with WifiMessage$Remind.PROJECTION, and other actions are ignored.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.ui.PopRemindActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

import java.text.SimpleDateFormat;

public class RemindManagerReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.xiaomi.channel.trigger_remind_alarm".equals(intent.getAction())) {
			MiliaoStatistic.recordStatistic(context, 1092);
			Intent activity = new Intent(context, PopRemindActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
			// context rather than from an activity.
			activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.setData(intent.getData());
			activity.putExtra("pop_remind_type", 1);
			context.startActivity(activity);
			MyLog.info(" a remind alarm is triggered. Uri= " + intent.getData());

			Cursor cursor = context.getContentResolver().query(intent.getData(), WifiMessage$Remind.PROJECTION, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// A positive column 7 causes columns 1 and 7 to be passed back to
					// scheduleAlarm with the same URI, so the next alarm points at the same row. A
					// null cursor or an empty result skips rescheduling, but the activity has
					// already been shown.
					if (cursor.getLong(7) > 0) {
						MyLog.info(" a repeat remind alarm is registered again. repeatMode=" + cursor.getLong(1));
						WifiMessage$Remind.scheduleAlarm(cursor.getLong(1), intent.getData() , cursor.getLong(7), context);
					}
				}
				cursor.close();
			}
		} else if ("com.xiaomi.channel.add_remind_alarm".equals(intent.getAction())) {
			Cursor cursor = context.getContentResolver().query(intent.getData(), WifiMessage$Remind.PROJECTION, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					WifiMessage$Remind.scheduleAlarm(cursor.getLong(1), intent.getData(), cursor.getLong(7), context);
					// Column 1 is formatted as local HH:mm, which reads it as epoch milliseconds.
					// For example, 0 prints the hour of the epoch in the device's time zone.
					MyLog.info(" registered a alarm for remind. Uri= " + intent.getData() + " Time= "
							+ new SimpleDateFormat("HH:mm").format(cursor.getLong(1)));
				}
				cursor.close();
			}
		} else if ("com.xiaomi.channel.cancel_remind_alarm".equals(intent.getAction())) {
			WifiMessage$Remind.cancelAlarm(intent.getData(), context);
			MyLog.info(" a remind alarm is canceled. Uri= " + intent.getData());
		}
	}
}
