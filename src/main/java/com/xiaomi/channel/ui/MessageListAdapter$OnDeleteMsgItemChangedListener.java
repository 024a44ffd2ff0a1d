package com.xiaomi.channel.ui;

public interface MessageListAdapter$OnDeleteMsgItemChangedListener {
    public void onDeleteItemChanged(MessageListAdapter adapter);
}
