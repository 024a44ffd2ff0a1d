/*
 * Handles a tap on the add-members control of the group list by logging action 1014 and opening
 * RecipientsSelectActivity for a result.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.MiliaoStatistic;

public class AddMembersClickListener implements View.OnClickListener {

    final GroupListActivity activity;
    
    AddMembersClickListener(GroupListActivity ctx) { this.activity = ctx; }
    
    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(activity, 1014);
        Intent intent = new Intent(activity, RecipientsSelectActivity.class);
        // The selection cap is one less than Constants.debugLimit. The chosen recipients come back
        // to the GroupListActivity's onActivityResult under the request code passed below.
        intent.putExtra("ext_max_sel", Constants.debugLimit - 1);
        intent.putExtra("extra_selected_types", new int[]{2});
        intent.putExtra("extra_selected_modes", new int[]{1});
        activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
    }

}
