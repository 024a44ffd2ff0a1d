/*
 * Runs a friend request for one recommended entry and mirrors its progress in that entry's row.
 * Before the request it marks the entry selected and swaps the add button for a spinner.
 * Afterwards it clears the flag and refreshes the list. All row state is reached through the click
 * listener it holds.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.View;

import com.xiaomi.channel.common.network.friend.AddFriendTask;

class AddFriendRequestTask extends AddFriendTask {

    final AddFriendClickListener holder;

    AddFriendRequestTask(AddFriendClickListener clickListener, Context context, String friendId, String verifyMsg, String referer, int source, boolean showProgress) {
        super(context, friendId, verifyMsg, referer, source, showProgress);
        holder = clickListener;
    }

    protected void showResult(Integer result)
    {
        // Only the spinner is hidden here. The add button returns when notifyDataSetChanged
        // rebinds the row, because getView shows it whenever selected is false.
        holder.progressBar.setVisibility(View.GONE);
        holder.entry.selected = false;
        holder.adapter.activity.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }

    protected void onPostExecute(Integer result)
    {
        showResult(result);
    }

    protected void onPreExecute()
    {
        holder.entry.selected = true;
        holder.view.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
