/*
 * Callback that ConnectionManager passes to ObserverList.notifyListeners. invoke delivers
 * onPrimaryChange to whichever listener it is given.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.util.ListenerCallback;

class PrimaryChangeNotifier implements ListenerCallback<PrimaryConnectionListener>
{
    final ConnectionManager owner;

    PrimaryChangeNotifier(ConnectionManager manager)
    {
        owner = manager;
    }

    @Override
    public void invoke(PrimaryConnectionListener listener)
    {
        listener.onPrimaryChange();
    }
}
