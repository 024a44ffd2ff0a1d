/*
 * Handles a tap on a recommendation row's add button. It records a statistic action first. It then
 * either asks the adapter to join the entry's group or starts a friend request task, passing
 * itself so the task can reach the row's button, progress bar, entry and adapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.util.MiliaoStatistic;

//添加好友点击事件
class AddFriendClickListener implements android.view.View.OnClickListener {

    final RecommendedMayKnowUserEntry entry;

    final ImageView view;

    final ProgressBar progressBar;

    final RecommendedUserAdapter adapter;

    final int position;

    AddFriendClickListener(RecommendedUserAdapter adapter, RecommendedMayKnowUserEntry entry, ImageView view, ProgressBar progressBar, int position) {
        this.adapter = adapter;
        this.entry = entry;
        this.view = view;
        this.progressBar = progressBar;
        this.position = position;
    }

    public void onClick(View v)
    {
        MiliaoStatistic.recordAction(adapter.activity, 2393);
        // An extra info of "group" marks a group entry. Any other value, null included, sends a
        // friend request with source 5 and showProgress false.
        if("group".equals(entry.getExtraInfo()))
            adapter.joinGroup(entry, view, progressBar, position);
        else
            (new AddFriendRequestTask(this, adapter.activity, entry.uuid, entry.msg, entry.ref, 5, false)).execute(new String[0]);
    }
}
