/*
 * Runs on the binding's callbacks and writes straight into YYVideo's mService and mIsBound fields,
 * so YYVideo sees the link state through them.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.duowan.mobile.util.YYLogger;

/**
 * YYVideo's link to YYVideoService: on connect it keeps the service Messenger, registers YYVideo's
 * own Messenger (message 1) so events come back to it, and tells the bind listener.
 */
class BoundConnection implements ServiceConnection {
	final YYVideo owner;

	BoundConnection(YYVideo owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		YYLogger.info("yy-video", "YYVideo connected with service");
		// The Messenger is stored before anything is sent. mIsBound becomes true only after the
		// registration message has been handed to sendMsgToService, and serviceConnected is called
		// last.
		owner.mService = new Messenger(service);
		Message msg = Message.obtain(null, 1);
		msg.replyTo = owner.mMessenger;
		msg.setData(new Bundle());
		owner.sendMsgToService(msg);
		owner.mIsBound = true;
		owner.serviceConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		YYLogger.info("yy-video", "YYVideo disconnected from service");
		// Only the two fields are cleared on disconnect; no listener callback is made here.
		owner.mService = null;
		owner.mIsBound = false;
	}
}
