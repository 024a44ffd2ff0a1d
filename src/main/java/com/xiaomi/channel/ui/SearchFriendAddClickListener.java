/*
 * Opens AddFriendActivity for one search result, passing its username and nickname along with
 * fixed type and refer values.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.AddFriendActivity;

class SearchFriendAddClickListener implements View.OnClickListener {
    final SearchFriendResult item;
    final SearchFriendAdapter adapter;

    SearchFriendAddClickListener(SearchFriendAdapter adapter, SearchFriendResult item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent addIntent = new Intent(this.adapter.activity, AddFriendActivity.class);
        addIntent.putExtra("account", this.item.username);
        addIntent.putExtra("nick", this.item.nickname);
        // type is sent as an int extra and refer as a String extra, so the receiver must read them
        // with the matching getters to get these values.
        addIntent.putExtra("type", 5);
        addIntent.putExtra("refer", "b");
        this.adapter.activity.startActivity(addIntent);
    }
}
