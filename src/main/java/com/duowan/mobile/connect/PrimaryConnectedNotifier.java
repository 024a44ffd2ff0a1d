/*
 * Callback that ConnectionManager passes to ObserverList.notifyListeners. invoke delivers
 * onPrimaryConnected to whichever listener it is given.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.util.ListenerCallback;

class PrimaryConnectedNotifier implements ListenerCallback<PrimaryConnectionListener>
{
    final ConnectionManager owner;

    PrimaryConnectedNotifier(ConnectionManager manager)
    {
        owner = manager;
    }

    @Override
    public void invoke(PrimaryConnectionListener listener)
    {
        listener.onPrimaryConnected();
    }
}
