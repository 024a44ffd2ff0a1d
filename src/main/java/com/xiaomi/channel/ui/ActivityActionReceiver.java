/*
 * Reacts to app-wide broadcasts on behalf of the tab activity, branching on the intent action
 * string; actions that match no branch are ignored. Some actions close the activity or the whole
 * process, some set the "new" flag on a tab, and one shows a toast. The force-upgrade action
 * builds a dialog whose buttons and cancel are handled by separate listener classes, which reach
 * the activity back through this receiver's field.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

/**
* Receivers to perform activity related actions.
*/
class ActivityActionReceiver extends BroadcastReceiver {
   /**
    * Read by UpgradeConfirmListener, FinishOnClickListener and FinishOnCancelListener through the
    * receiver they are given.
    */
   final XMTabActivity activity;

   ActivityActionReceiver(XMTabActivity activity) {
       this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

       // Finishing first and then killing the current process ends the app, not just this screen.
       if ("com.xiaomi.channel.FINISH_XIAOMI_ACTIVITIES".equals(action)) {
           // XMTabActivity要结束，进程一起结束
           activity.finish();
           Process.killProcess(Process.myPid());

       } else if ("com.xiaomi.channel.NEW_WALL_MESSAGE".equals(action)) {
           // 有新的广播消息，显示在Tab上
           XMTabActivity.setTabNewFlag(activity,
                   3, WallListActivity.isNewWallPending());
       } else if ("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE".equals(action)) {
           // 有新的即时消息，显示在Tab上
           XMTabActivity.setTabNewFlag(activity,
                   2,
                   ConversationListActivity.getUnreadCount() > 0);
       } else if ("com.xiaomi.channel.sys_msg_received".equals(action)) {
           // 有新的好友消息，显示在好友分页的Tab上
           XMTabActivity.setTabNewFlag(activity,
                   1,
                   FriendActivity.getSysMsgCount() > 0);
       } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
           // No state changes here; the user only gets a short notice.
           Toast.makeText(context, R.string.sdcard_unmounted_no_avatar,
                   Toast.LENGTH_SHORT).show();
       } else if ("com.xiaomi.channel.FORCE_UPGRADE".equals(action)) {
           // 强制升级
           String publishLog = intent.getStringExtra("desc");
           // The dialog is built on the activity rather than on the receiver's context argument.
           AlertDialog.Builder builder = new AlertDialog.Builder(activity);
           builder.setMessage(publishLog);
           // Confirming starts the upgrade check; declining or cancelling finishes the activity,
           // so the user cannot stay on it without upgrading.
           builder.setPositiveButton(R.string.app_upgradeYes,
                   new UpgradeConfirmListener(this));
           builder.setNegativeButton(R.string.cancel,
                   new FinishOnClickListener(this));
           builder.setOnCancelListener(new FinishOnCancelListener(this));
           builder.show();
       } else if ("com.xiaomi.channel.UPGRADE".equals(action)) {
           // 普通升级，只要提示一下
           Toast.makeText(context, intent.getStringExtra("desc"),
                   Toast.LENGTH_LONG).show();
       }
   }
}
