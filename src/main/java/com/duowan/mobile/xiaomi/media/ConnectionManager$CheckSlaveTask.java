package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

/**
 * Probes one unused, least-used server as a standby while exactly one connector is active. The
 * next JoinChannelTask takes the probed address over.
 */
class ConnectionManager$CheckSlaveTask
    implements Runnable
{

    public void run()
    {
        // At most one standby probe runs at a time.
        if(manager.slaveConnector != null)
            return;
        synchronized(manager.mConnectors)
        {
            if(manager.mConnectors.size() != 1)
            {
                MediaLog.logErrorWithSource(this, "checkint slave MS should start working when the size is 1");
                // This reschedules but does not return, so a probe is still attempted with the
                // current count.
                manager.mHandler.postDelayed(manager.mCheckSlaveTask, 3000L);
            }
            int minUsedCount = 0x7fffffff;
            int minUsedIndex = -1;
            // Picks the address not already connected that has the lowest usedCount, with ties
            // going to the earlier index. If every address is connected, no probe is made.
            for(int index = 0; index < manager.mServerAddressList.size(); index++)
            {
                if(manager.mConnectors.keySet().contains(manager.mServerAddressList.get(index)))
                    continue;
                if(manager.mServerAddressList.get(index).usedCount < minUsedCount)
                {
                    minUsedCount = manager.mServerAddressList.get(index).usedCount;
                    minUsedIndex = index;
                }
            }

            if(minUsedIndex != -1)
            {
                IPInfo targetAddr = manager.mServerAddressList.get(minUsedIndex);
                // Counting each use spreads later picks across servers.
                manager.mServerAddressList.get(minUsedIndex).usedCount++;
                manager.slaveConnector = new MediaConnector(manager.mUid, manager.mSid, manager.mSubSid, manager.mCookie, manager.mTimestamp, manager.mCookiekeyver, targetAddr, manager.mVoiceDataHandlerMC, manager.mConnectorStatusHandlerMC, manager.mYYMediaService.isVoiceSplited(), true);
                manager.slaveConnector.startCheck();
            }
        }
    }

    final ConnectionManager manager;

    ConnectionManager$CheckSlaveTask(ConnectionManager manager)
    {
        this.manager = manager;
    }
}
