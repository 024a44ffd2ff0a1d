/*
 * Friend action task whose result display also reloads the owning name card. onPostExecute routes
 * through showActionResult, which first runs the base result handling and then calls refresh(true,
 * true) on the listener's activity, so the card is redrawn after the action.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;

import com.xiaomi.channel.common.network.friend.ActionCallback;
import com.xiaomi.channel.common.network.friend.FriendActionTask;

class ContactActionTask extends FriendActionTask {
    final ContactActionClickListener listener;

    ContactActionTask(ContactActionClickListener contactactionclicklistener, String s, int i, ActionCallback actioncallback, Activity activity) {
        super(s, i, actioncallback, activity);
        listener = contactactionclicklistener;
    }

    @Override
    public void showActionResult(Integer integer) {
        super.showActionResult(integer);
        listener.activity.refresh(true, true);
    }

    @Override
    public void onPostExecute(Integer obj) {
        showActionResult(obj);
    }
}
