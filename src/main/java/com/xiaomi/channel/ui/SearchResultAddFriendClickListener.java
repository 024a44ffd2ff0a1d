/*
 * Click listener for one row of the relational search results. A tap starts AddFriendActivity for
 * the captured user, and the adapter's activity serves both as the Intent's context and as the
 * starter.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.AddFriendActivity;

/**
 * Opens the add-friend screen for one search result, passing its account, nickname, type 5 and
 * refer "b".
 */
class SearchResultAddFriendClickListener
    implements android.view.View.OnClickListener
{

    SearchResultAddFriendClickListener(RelationalSearchFriendAdapter adapter, RelationalUserInfo rui)
    {
        this.adapter = adapter;
        entry = rui;
    }

    @Override
    public void onClick(View v)
    {
        // entry was fixed when the listener was created, so the extras always describe that user
        // even if the row is later rebound. "type" 5 and "refer" "b" are the same for every search
        // result.
        Intent it = new Intent(adapter.activity, AddFriendActivity.class);
        it.putExtra("account", entry.username);
        it.putExtra("nick", entry.name);
        it.putExtra("type", 5);
        it.putExtra("refer", "b");
        adapter.activity.startActivity(it);
    }

    final RelationalUserInfo entry;
    final RelationalSearchFriendAdapter adapter;
}
