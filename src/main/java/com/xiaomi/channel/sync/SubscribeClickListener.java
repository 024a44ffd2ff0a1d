/*
 * Click handler that subscribes the user to one account. It stops if the account is already cached
 * as a buddy. Otherwise it shows a cancelable progress dialog and starts a RobotSubscribeTask,
 * which reads this listener's jid, buddy and context.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

/**
 * Click listener that subscribes to the given account.
 */
public class SubscribeClickListener implements View.OnClickListener {
    final String jid;
    final BuddyEntry buddy;
    Context context;
    
    public SubscribeClickListener(String jid, BuddyEntry buddy) {
        this.jid = jid;
        this.buddy = buddy;
    }
    
    /**
     * Must be called before onClick, and with an Activity, because onClick casts the context when
     * the account is already a buddy.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    
    @Override
    public void onClick(View v) {
        // Any cached buddy for the account counts as already subscribed here, whatever its buddy
        // type.
        BuddyEntry chkBuddy = BuddyCache.getByAccount(JIDUtils.toFullJid(jid), context);
        if (chkBuddy != null) {
            CommonUtils.showMessage(context.getString(R.string.subscribe_already_subs), (Activity)context);
            return;
        }
        ProgressDialog pd = ProgressDialog.show(context, null,
                context.getString(R.string.subscribe_subbing));
        pd.setCancelable(true);
        
        new RobotSubscribeTask(this, pd).execute();
    }
}
