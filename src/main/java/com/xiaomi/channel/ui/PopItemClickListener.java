/*
 * Click handler passing one row's attachment id, the buddy account id and a sender flag to
 * SoundPlayLayout.operateOnAttachment.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.view.View;

import com.xiaomi.channel.control.SoundPlayLayout;

class PopItemClickListener implements View.OnClickListener {
    final PopListAdapter adapter;
    final SoundPlayLayout layout;
    Cursor cursor;
    long id;
    String path;
    boolean self;

    PopItemClickListener(PopListAdapter adapter, SoundPlayLayout layout) {
        this.adapter = adapter;
        this.layout = layout;
        // All values are read from the cursor's current row when the listener is built, so it must
        // be created while the cursor sits on that row, and self is true when column 2 holds
        // anything but 1.
        cursor = adapter.getCursor();
        id = cursor.getLong(8);
        path = adapter.buddy.accountId;
        self = cursor.getInt(2) != 1;
    }
    
    @Override
    public void onClick(View v) {
        layout.operateOnAttachment(id, this.adapter.getAudioPlayer(), path, self);
    }
}
