package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.View;

import com.xiaomi.channel.common.network.friend.AddFriendTask;

class AddFriendRequestTask extends AddFriendTask {

    final AddFriendClickListener holder;

    AddFriendRequestTask(AddFriendClickListener addfriendclicklistener, Context context, String s, String s1, String s2, int i, boolean flag) {
        super(context, s, s1, s2, i, flag);
        holder = addfriendclicklistener;
    }

    protected void showResult(Integer integer)
    {
        // The add button is not shown again here; after selected is cleared, notifyDataSetChanged
        // rebinds the row and restores it.
        holder.progressBar.setVisibility(View.GONE);
        holder.entry.selected = false;
        holder.adapter.activity.adapter.notifyDataSetChanged();
        super.onPostExecute(integer);
    }

    protected void onPostExecute(Integer obj)
    {
        showResult((Integer)obj);
    }

    protected void onPreExecute()
    {
        // Mark the entry busy before the request so rebinding rows keeps showing progress.
        holder.entry.selected = true;
        holder.view.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
