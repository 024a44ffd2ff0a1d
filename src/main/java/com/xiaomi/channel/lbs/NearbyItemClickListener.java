/*
 * Click handler tied to one NearbyUserInfo when a row is bound; a click hands that user to the
 * adapter's openNameCard.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class NearbyItemClickListener implements View.OnClickListener {

    final NearbyListAdapter adapter;

    final NearbyUserInfo user;

    NearbyItemClickListener(NearbyListAdapter adapter, NearbyUserInfo user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        adapter.openNameCard(user);
    }
}
