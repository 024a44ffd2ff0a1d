/*
 * Opens the name card of the person behind a tapped like row. The clicked view's tag must hold an
 * Integer index into the activity's likes list; the liker id is converted to a full jid and passed
 * with the liker's nickname and a refer value of "cl".
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$LikeData;

class LikeItemClickListener implements View.OnClickListener {
    final LikeListActivity activity;

    LikeItemClickListener(LikeListActivity likeListActivity) {
        this.activity = likeListActivity;
    }

    @Override
    public void onClick(View view) {
        WallUtils$LikeData likeData = this.activity.likes.get(((Integer) view.getTag()).intValue());
        Intent intent = new Intent(this.activity, NameCardActivity.class);
        intent.putExtra("account", JIDUtils.toXiaomiJid(likeData.likerId));
        intent.putExtra("refer", "cl");
        intent.putExtra("nick", likeData.likerNickname);
        this.activity.startActivity(intent);
    }
}
