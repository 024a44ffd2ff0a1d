/*
 * A click listener that opens the name card screen for one account. It starts NameCardActivity
 * from the stored context and passes the account and the fixed refer value "cl" as intent extras.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

final class LikeAvatarsNameCardClickListener implements View.OnClickListener {
    final Context context;
    final String account;

    LikeAvatarsNameCardClickListener(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, NameCardActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("refer", "cl");
        context.startActivity(intent);
    }
}
