package com.duowan.mobile.xiaomi.media;

class ConnectionManager$ReqPacketExHandler
    implements RequestListener
{

    @Override
	public void onReq(final int from, final int seq) {
        if (manager.mIsRunning) {
        	// Runs on the handler and iterates connectors without the map lock, relying on the
        	// handler being the single writer.
        	manager.mHandler.post(new Runnable(){

				@Override
				public void run() {
					for(MediaConnector connector:manager.mConnectors.values()){
						connector.reqPacketEx(from, seq);
					}
				}
        		
        	});
        }
    }

    final ConnectionManager manager;

    ConnectionManager$ReqPacketExHandler(ConnectionManager manager)
    {
        this.manager = manager;
    }

}
