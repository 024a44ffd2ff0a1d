/*
 * Forwards a tap on one grid cell to the adapter's openNameCard, passing the user captured when
 * that cell was bound.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class NearbyGridItemClickListener implements View.OnClickListener {
    final NearbyGridAdapter adapter;
    final NearbyUserInfo user;
    NearbyGridItemClickListener(NearbyGridAdapter adapter, NearbyUserInfo user) {
        this.adapter = adapter;
        this.user = user;
    }
    @Override
    public void onClick(View view) {
        adapter.openNameCard(user);
    }
}
