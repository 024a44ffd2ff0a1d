/*
 * Callback that ConnectionManager passes to ObserverList.notifyListeners. invoke delivers
 * onPrimaryEmpty to whichever listener it is given.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.util.ListenerCallback;

class PrimaryEmptyNotifier implements ListenerCallback<PrimaryConnectionListener>
{
    final ConnectionManager owner;

    PrimaryEmptyNotifier(ConnectionManager manager)
    {
        owner = manager;
    }

    @Override
    public void invoke(PrimaryConnectionListener listener)
    {
        listener.onPrimaryEmpty();
    }
}
