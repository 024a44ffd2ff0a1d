package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

class ConnectionManager$JoinChannelTask
    implements Runnable
{
	/**
	 * The flag becomes the new connector's connectTcp value. The TCP task passes true and the
	 * no-TCP task passes false.
	 */
	public ConnectionManager$JoinChannelTask(ConnectionManager manager, boolean connTcpOnly) {
			this.manager = manager;
			connectTcp = connTcpOnly;
	}

	@Override
    public void run()
    {
        // Join tasks still queued after disconnect fall through here without creating connectors.
        if(!manager.mIsRunning)
        {
            MediaLog.logDebug(this, "is not running, quit");
            return;
        }
        MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" JoinChannelTask started").toString());
        synchronized(manager.mConnectors)
        {
            IPInfo targetAddr;
            // A probed standby is preferred, and its last working port is reused for the same
            // transport.
            if(manager.slaveConnector != null)
            {
                targetAddr = manager.slaveConnector.getCurrentAddr();
                if(manager.slaveConnector.mConnMode == 2)
                    targetAddr.setUseLastUdpPort(true);
                else
                    targetAddr.setUseLastTcpPort(true);
                manager.slaveConnector.stopCheckTask();
                manager.slaveConnector = null;
            } else
            {
                // index starts at 0, so if every address is already connected, the first address
                // is chosen. An empty list ends the task without creating a connector.
                if(manager.mServerAddressList.size() == 0)
                {
                    MediaLog.logDebug(this, "server address list is empty, quit");
                    return;
                }
                int min = 0x7fffffff;
                int index = 0;
                for(int i = 0; i < manager.mServerAddressList.size(); i++)
                {
                    if(manager.mConnectors.keySet().contains(manager.mServerAddressList.get(i)))
                        continue;
                    if(manager.mServerAddressList.get(i).usedCount < min)
                    {
                        min = manager.mServerAddressList.get(i).usedCount;
                        index = i;
                    }
                }

                targetAddr = manager.mServerAddressList.get(index);
                manager.mServerAddressList.get(index).usedCount++;
            }
            MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" TRY Join Channel with IP : ").append(Utils.intToIpString(targetAddr.getIP())).toString());
            MediaConnector con = new MediaConnector(manager.mUid, manager.mSid, manager.mSubSid, manager.mCookie, manager.mTimestamp, manager.mCookiekeyver, targetAddr, manager.mVoiceDataHandlerMC, manager.mConnectorStatusHandlerMC, manager.mYYMediaService.isVoiceSplited(), connectTcp);
            con.setPeerAliveListener(manager.mPeerAliveListener);
            con.connect();
            // A connector already at this address is replaced in the map without being
            // disconnected.
            manager.mConnectors.put(targetAddr, con);
        }
    }

    private boolean connectTcp;
    final ConnectionManager manager;

   
}
