/*
 * Click handler for the common-friends row. With the network available, it starts
 * CommonFriendActivity with the adapter's strangerId as the stranger_id extra. Otherwise it shows
 * a long toast saying the network is unavailable.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class OpenFriendClickListener implements View.OnClickListener {
    final NameCardAdapter adapter;

    OpenFriendClickListener(NameCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isNetworkAvailable(this.adapter.activity)) {
            Intent intent = new Intent(this.adapter.activity, CommonFriendActivity.class);
            intent.putExtra("stranger_id", this.adapter.strangerId);
            this.adapter.activity.startActivity(intent);
            // Returning here keeps the toast for the offline case only.
            return;
        }
        Toast.makeText(this.adapter.activity, ResourceIds.network_unavailable, Toast.LENGTH_LONG).show();
    }
}
