package com.duowan.mobile.connect;

import com.duowan.mobile.util.ListenerCallback;

/**
 * Passed to the listener list so each listener gets onPrimaryEmpty.
 */
class PrimaryEmptyNotifier implements ListenerCallback<ConnectionListener2>
{
    final ConnectionManager owner;

    PrimaryEmptyNotifier(ConnectionManager connectionmanager)
    {
        owner = connectionmanager;
    }

    @Override
    public void invoke(ConnectionListener2 connectionlistener2)
    {
        connectionlistener2.onPrimaryEmpty();
    }
}
