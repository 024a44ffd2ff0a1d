/*
 * onBind hands out the Messenger whose static IncomingHandler turns each Message into one call on
 * ConnectionHub.getConnState(), which is fetched anew for every message. The Handler is created
 * along with the service, so it uses that thread's Looper and handles commands one at a time in
 * arrival order. onDestroy clears the client's event Messenger before clearing sContext.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.duowan.mobile.ipc.VideoClient;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hosts the video client (ConnectionHub's VideoClient) for YYVideo. Commands arrive as Messages
 * whose "what" is one of YYVideo's OP codes with the arguments in the data Bundle; message 1
 * registers the Messenger that events go back to, and message 2 drops it.
 */
public class YYVideoService extends Service {
	static final int VIDEO_REGISTER_CLIENT = 1;
	static final int VIDEO_UNREGISTER_CLIENT = 2;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
	 */
	private static Context sContext = null;

	private final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * The running service, or null when it is not running.
	 */
	public static Context context() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		YYLogger.info("yy-video", "YYVideoService created");
	}

	@Override
	public void onDestroy() {
		YYLogger.info("yy-video", "YYVideoService destroyed");
		ConnectionHub.getConnState().setMessenger(null);
		sContext = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Static, so the handler holds no reference to the service instance.
	 */
	static class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			VideoClient client = ConnectionHub.getConnState();
			switch (msg.what) {
			case VIDEO_REGISTER_CLIENT:
				// The sender's replyTo becomes the client's event target; a null replyTo is passed
				// through unchanged.
				client.setMessenger(msg.replyTo);
				break;
			case VIDEO_UNREGISTER_CLIENT:
				client.setMessenger(null);
				break;
			case YYVideo.OP_START_VIDEO:
				// Missing keys fall back to Bundle's defaults: null for the path and 0 for each
				// int.
				client.startClient(data.getString("path"), data.getInt("decode"), data.getInt("minRate"),
						data.getInt("curRate"), data.getInt("maxRate"), data.getInt("width"), data.getInt("height"));
				break;
			case YYVideo.OP_STOP_VIDEO:
				client.stopClient();
				break;
			case YYVideo.OP_IP: {
				// entries are under keys "0".."SIZE-1", in list order
				ArrayList<IPInfo> ipList = new ArrayList<IPInfo>();
				// A missing SIZE reads as 0, which gives an empty list.
				int size = data.getInt("SIZE");
				for (int i = 0; i < size; i++) {
					Serializable entry = data.getSerializable(String.valueOf(i));
					// Missing or non-IPInfo entries are skipped, so the list can be shorter than
					// SIZE but keeps its order.
					if (entry instanceof IPInfo) {
						ipList.add((IPInfo) entry);
					}
				}
				client.handleNetworkOp(data.getInt("OP"), ipList);
				break;
			}
			case YYVideo.OP_PREPARE:
				client.prepare(data.getInt("uid"), data.getInt("sid"), data.getInt("localMid"),
						data.getInt("remoteMid"), data.getInt("loginstamp"), data.getByteArray("cookie"));
				break;
			case YYVideo.OP_SET_CODE_RATE_SWITCH:
				client.enableCodeRateSwitch(data.getBoolean("enable"));
				break;
			default:
				// Unknown codes are logged and then handed to the base Handler.
				YYLogger.warn("yy-video", "YYVideoService unknown message " + msg.what);
				super.handleMessage(msg);
				break;
			}
		}
	}
}
