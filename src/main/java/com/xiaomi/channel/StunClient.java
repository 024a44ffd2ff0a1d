/*
 * Loads the native stun library once at class load and records in sInitialized whether it loaded.
 * A lazily created singleton asks the native code for the public IP.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.VoipSupportHelper;

public class StunClient {

	public static boolean sInitialized = false;

	static {
		try {
			System.loadLibrary("MLsc");
			sInitialized = true;
		} catch (UnsatisfiedLinkError e) {
			sInitialized = false;
			MyLog.error("VOIP: Failed to load ML stun client so file!");
		}
	}

	private static StunClient sInstance;

	public static StunClient getInstance() {
		if (sInstance == null) {
			sInstance = new StunClient();
		}
		return sInstance;
	}

	public native String getLocalPublicIp(String stunServer);

	public String getLocalPublicIp() {
		if(VoipSupportHelper.isVoipSupportedDevice()){
			return getLocalPublicIp("stun.voip.example");
		}
		// Devices without VoIP support get an empty string, not null.
		return "";
	}

}
