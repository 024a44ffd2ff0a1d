package com.xiaomi.channel.ui;

public interface MessageListAdapter$OnDataSetChangedListener {
    public void onAdapterDataChanged(MessageListAdapter adapter);

    public void onAdapterContentChanged(MessageListAdapter adapter);
}
