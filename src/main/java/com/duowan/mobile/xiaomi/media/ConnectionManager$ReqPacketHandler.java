package com.duowan.mobile.xiaomi.media;

class ConnectionManager$ReqPacketHandler
    implements RequestListener
{

    @Override
    public void onReq(final int from, final int seq)
    {
        // Asks every connector for the packet from this sender, so the request is sent on each
        // path.
        if(manager.mIsRunning)
            manager.mHandler.post(new Runnable() {
               
            	@Override
                public void run() {
					for (MediaConnector mc : manager.mConnectors.values()) {
						mc.reqPacket(from, seq);
					}
				}


            });
    }

    final ConnectionManager manager;

    ConnectionManager$ReqPacketHandler(ConnectionManager manager)
    {
        this.manager = manager;
    }

}
