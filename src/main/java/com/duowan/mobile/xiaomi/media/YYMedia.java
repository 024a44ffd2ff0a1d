/*
 * Wraps a separately running media service behind plain method calls. Each command becomes a
 * Message with a numeric what code and a Bundle, and goes out through sendMessage, which adds this
 * instance's index and silently drops the message until the service connection has delivered
 * mService. Replies come back on a private HandlerThread through mMessenger. There they update the
 * speaker list, forward connection status, or fold periodic network statistics into running
 * counters and a small ring of samples that the getters read. Binding must complete (the
 * TriggerListener passed to bind fires) before commands such as prepare or connect have any
 * effect, and release or unbind tears the service down again.
 */
package com.duowan.mobile.xiaomi.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.CPUFeatures;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.util.ArrayList;
import java.util.List;

public class YYMedia {
	public static final int OP_ADD_SERVER_LIST = 301;
	public static final int OP_ADD_SERVER = 302;
	public static final int OP_REMOVE_SERVER = 303;
	public static final int OP_REMOVE_SERVER_LIST = 304;
	public static final int OP_RESET_SERVER_LIST = 305;
	/**
	 * Length of the stats ring and the modulus for statIndex; it matches the initial array size of
	 * 3 below.
	 */
	private static final int DEFAULT_STAT_INTERVAL = 3;

	public static final int MEDIA_SERVER_CONNECTED = 901;
	public static final int MEDIA_SERVER_CONNECTING = 902;
	public static final int MEDIA_SERVER_CONNECT_FAIL = 903;
	public static final int MEDIA_SERVER_SLAVE_NOT_RESPONDING = 904;
	public static final int MEDIA_PEER_NOT_ALIVE = 905;
	public static final int MEDIA_RECORDER_DEVICE_ERROR = 906;

	private Context mContext = null;
	/**
	 * Truncated start time in milliseconds, set in the constructor and stamped as INDEX_VALUE into
	 * every outgoing message.
	 */
	private int mIndex = 0;
	// working mode for MediaService
	int mWorkingMode = 0;

	// for sending message to MediaService
	Messenger mMessenger = null;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; while null, sendMessage
	 * discards commands and IsServiceOK returns false.
	 */
	Messenger mService = null;
	/**
	 * Replies are handled on this thread, so the counters and stats below are written here while
	 * the getters are usually called from other threads.
	 */
	private HandlerThread mHandlerThread = null;

	// for intepret and display voice quality of network
	long totalBytesRead = 0;
	long totalBytesWrite = 0;

	/**
	 * One periodic sample copied from a 611 reply, kept so the per-second rates can be averaged
	 * over the last statInterval samples.
	 */
	class MediaStat {
		long timespan;
		int rttMS;
		int rttRS;
		int normalPackage;
		int missingPackage;
		int bytesRead;
		int bytesWrite;
	}

	/**
	 * Ring of recent samples, filled at statIndex; connect() replaces it with a fresh array of
	 * statInterval empty slots.
	 */
	MediaStat[] stats = new MediaStat[3];
	/**
	 * Next slot to write, which is also the oldest filled slot once the ring has wrapped; the
	 * stats code synchronizes on the Integer object it currently holds.
	 */
	Integer statIndex = 0;
	private TriggerListener mListener;
	ValueListener mOnMediaConnectionStatusListener;
	IndexListener mOnPeriodNotifyVoiceResentListener;

	int statInterval = DEFAULT_STAT_INTERVAL;

	/**
	 * Running sums since the last connect(); the RTT sums are divided by their counts in getRTTMS
	 * and getRTTRS.
	 */
	int rttMS = 0;
	int rttRS = 0;
	int missingRate = 0;
	int normalPackage = 0;
	int missingPackage = 0;
	String iplist = "";
	int bytesRead = 0;
	int bytesWrite = 0;
	int rttMSCount = 0;
	int rttRSCount = 0;
	private int ulVoiceSentCount = 0;
	private int ulVoiceRecvCount = 0;

	// binding to MediaService
	boolean mIsBound = false;
	/**
	 * Registers with the service as soon as the binder arrives, then tells the bind() listener
	 * that commands can now be sent.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			MediaLog.logDebug(this, "YYMedia Connected with Service " + System.currentTimeMillis());
			// Set before sendMessage is called, because sendMessage does nothing while mService is
			// null.
			mService = new Messenger(service);
			// register this client with the service
			Message msg = Message.obtain(null,
					1, hashCode(), 0);
			// replyTo routes the service's replies to the handler on mHandlerThread; arg1 is the
			// hash of this connection object, and the working mode travels in the bundle.
			msg.replyTo = mMessenger;
			Bundle bundle = new Bundle();
			bundle.putInt("workingMode", mWorkingMode);
			msg.setData(bundle);
			sendMessage(msg);

			mIsBound = true;
			serviceBound();
		}

		public void onServiceDisconnected(ComponentName className) {
			MediaLog.logDebug(this, "YYMedia disconnect with service");
			mService = null;
			mIsBound = false;
		}
	};

	/**
	 * This form binds immediately, with no TriggerListener, while the two-argument form leaves
	 * binding to bind().
	 */
	public YYMedia(Context context) {
		this(context, false);
		doBindService();
	}

	public YYMedia(Context context, boolean flag) {

		// The thread must be started before getLooper() returns a usable looper for the reply
		// handler.
		mHandlerThread = new HandlerThread("YYMediaService Handler Thread");
		mHandlerThread.start();
		mContext = context;
		mMessenger = new Messenger(new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Replaces the whole speaker list with the ids from the "speaker" array and pushes
				// a copy to the speaker listener.
				case 604:
					Bundle bundle = new Bundle();
					bundle = msg.getData();
					final int[] status = bundle.getIntArray("speaker");
					speakerList.clear();
					for (int i = 0; i < status.length; i++) {
						speakerList.add(status[i]);
					}
					sendSpeakerList();
					MediaLog.logDebug(this, "YYMedia Speaker change");
					break;

				// Passes the service's "mediastatus" int unchanged to the listener set by
				// setMediaReadyListener.
				case 609:
					bundle = new Bundle();
					bundle = msg.getData();
					int mode = bundle.getInt("mediastatus");
					MediaLog.logDebug(this, "Media Connect event " + mode);
					if (mOnMediaConnectionStatusListener != null)
						mOnMediaConnectionStatusListener.onValue(mode);
					break;

				// Periodic statistics: a field equal to -1 is left out of the running sums, so a
				// sample with no RTT measurement does not drag the average down.
				case 611:
					bundle = new Bundle();
					bundle = msg.getData();
					int temp = -1;
					temp = bundle.getInt("rttMS");
					if (temp != -1) {
						rttMS += temp;
						rttMSCount++;
					}
					temp = bundle.getInt("rttRS");
					if (temp != -1) {
						rttRS += temp;
						rttRSCount++;
					}
					temp = bundle.getInt("normalPackage");
					if (temp != -1) {
						normalPackage += temp;
					}
					temp = bundle.getInt("missingPackage");
					if (temp != -1) {
						missingPackage += temp;
					}
					// Example: 90 normal and 10 missing packets give 10 / 100 * 100 = 10; with no
					// normal packets yet the rate becomes -1, which getMissingRate reports as -1.
					if (normalPackage != 0) {
						missingRate = (int) (((double) missingPackage / (normalPackage + missingPackage)) * 100);
					} else {
						missingRate = -1;
					}
					int sentCount = bundle.getInt("voicePeroidSentCount");
					int voicePeroidResentCount = bundle.getInt("voicePeroidResentCount");
					float revertrate = 0.0F;
					// Ratio of resent to first-time sends: 120 sent with 20 resent gives 20 / 100
					// = 0.2, and the listener receives 20. If sent minus resent is 0 or less, the
					// ratio stays 0, the prober is not updated, and the listener is still called
					// with 0.
					if (sentCount - voicePeroidResentCount > 0) {
						revertrate = (float) voicePeroidResentCount * 1.0f / (sentCount - voicePeroidResentCount);
						ConnectionHub.getConnProberInfo().setAudioResend(revertrate);
					}

					if (mOnPeriodNotifyVoiceResentListener != null) {
						mOnPeriodNotifyVoiceResentListener.onIndex((int) (revertrate * 100));
					}
					bytesRead += bundle.getInt("bytesRead");
					bytesWrite += bundle.getInt("bytesWrite");
					iplist = bundle.getString("iplist");
					iplist = bundle.getString("iplist");

					// The ring slot stores the raw values, including any -1 markers, and the slot
					// is reused once statIndex wraps around.
					synchronized (statIndex) {
						if (stats[statIndex] == null) {
							stats[statIndex] = new MediaStat();
						}
						stats[statIndex].timespan = bundle.getLong("timespan");

						stats[statIndex].rttMS = bundle.getInt("rttMS");
						stats[statIndex].rttRS = bundle.getInt("rttRS");
						stats[statIndex].normalPackage = bundle.getInt("normalPackage");
						stats[statIndex].missingPackage = bundle.getInt("missingPackage");
						stats[statIndex].bytesRead = bundle.getInt("bytesRead");
						stats[statIndex].bytesWrite = bundle.getInt("bytesWrite");
						iplist = bundle.getString("iplist");

						totalBytesRead += stats[statIndex].bytesRead;
						totalBytesWrite += stats[statIndex].bytesWrite;
						// With statInterval 3, the index cycles 0, 1, 2, 0, so at most the last
						// three samples are kept.
						statIndex = (statIndex + 1) % statInterval;
					}

					break;

				default:
					MediaLog.logDebugWithSource(this, "YYMedia Unknow message type" + msg.what);
					break;
				}

			}
		});
		// The cast keeps only the low 32 bits of the millisecond clock.
		mIndex = (int) System.currentTimeMillis();
		// Sent at registration and again as the "type" of startRecord and stopRecord.
		mWorkingMode = 304;
		MediaLog.logDebug(this, "YYMedia instance " + mIndex + " created for working mode "
				+ mWorkingMode);
	}

	// load the NEON or non-NEON native libraries depending on the CPU
	static {
		// An UnsatisfiedLinkError is logged and not rethrown, so the class still loads even when
		// neither library pair is available.
		try {
			if (CPUFeatures.getCpuArchitecture() == 1) {
				System.loadLibrary("yycodec");
				System.loadLibrary("yyjni");
				com.duowan.mobile.util.YYLogger.info("yy-media", "#### neon yycodec and yyjni loaded");
			} else {
				System.loadLibrary("yycodec_noneon");
				System.loadLibrary("yyjni_noneon");
				com.duowan.mobile.util.YYLogger.info("yy-media", "#### no-neon yycodec and yyjni loaded");
			}
		} catch (final UnsatisfiedLinkError e) {
			com.duowan.mobile.util.YYLogger.error("yy-media", "load YYMedia library failed: ", e);
		}
	}

	/**
	 * Starting the service as well as binding keeps it running apart from this binding until
	 * stopService; bindService returns before the connection exists, and onServiceConnected
	 * follows later.
	 */
	private void doBindService() {
		MediaLog.logDebug(this, "YYMedia start connect with service");
		Intent intent = new Intent(mContext, YYMediaService.class);
		mContext.startService(intent);
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Does nothing unless onServiceConnected has run; the unregister message (what 2) is sent
	 * before unbinding, while mService can still deliver it.
	 */
	private void doUnBindService() {
		MediaLog.logDebug(this, "YYMedia start unbind with service");
		if (mIsBound) {
			// unregister this client from the service
			Message msg = Message.obtain(null,
					2);
			msg.replyTo = mService;
			msg.setData(new Bundle());
			sendMessage(msg);
			mContext.unbindService(mConnection);

			Intent intent = new Intent(mContext, YYMediaService.class);
			mContext.stopService(intent);
			mIsBound = false;
			MediaLog.logDebug(this, "YYMedia Unbind with service");
		}
	}

	/**
	 * Send failures are logged and swallowed, so callers get no indication that a command was
	 * lost.
	 */
	final void sendMessage(Message msg) {
		try {
			if (mService != null) {
				msg.getData().putInt("INDEX_VALUE", mIndex);
				mService.send(msg);
			}
		} catch (RemoteException e) {
			com.duowan.mobile.util.YYLogger.error("yy-media", "YYMedia->sendMessage fail:", e);
		}

	}

	/**
	 * Rewritten on the handler thread for each 604 reply.
	 */
	ArrayList<Integer> speakerList = new ArrayList<Integer>();

	/**
	 * Copies the list into an int array so the listener receives a plain snapshot.
	 */
	final void sendSpeakerList() {
		final int[] array = new int[speakerList.size()];
		for (int i = 0; i < speakerList.size(); i++) {
			array[i] = speakerList.get(i);
			MediaLog.logDebug(this, "Speaker:" + speakerList.get(i));
		}

		if (mOnSpeakerChangeListener != null)
			mOnSpeakerChangeListener.onIntArray(array);
	}

	final void serviceBound() {
		if (mListener != null) {
			mListener.onTrigger();
			MediaLog.logDebug(this, "MediaSDK service connected");
		} else {
			MediaLog.logDebug(this, "MediaSDK service connected but no listener to handle it");
		}
	}

	public boolean IsServiceOK() {
		return (mService != null);
	}

	/**
	 * The listener is stored before binding so that the asynchronous onServiceConnected finds it.
	 */
	public void bind(TriggerListener listener) {
		mListener = listener;
		doBindService();
	}

	/**
	 * Clears every counter and the stats ring before asking the service (what 203) to connect, so
	 * rates and averages describe only the new connection.
	 */
	public void connect() {
		stats = new MediaStat[statInterval];
		statIndex = 0;
		totalBytesRead = 0;
		totalBytesWrite = 0;

		missingRate = 0;
		normalPackage = 0;
		missingPackage = 0;
		rttMS = 0;
		rttRS = 0;
		bytesRead = 0;
		bytesWrite = 0;
		rttMSCount = 0;
		rttRSCount = 0;
		Message msg = Message.obtain(null,
				203, 0, 0);
		msg.setData(new Bundle());
		sendMessage(msg);
		MediaLog.logDebug(this, "Connect");
	}

	public void disconnect() {
		Message msg = Message.obtain(null,
				205, 0, 0);
		msg.setData(new Bundle());
		sendMessage(msg);
		MediaLog.logDebug(this, "Disconnect");
	}

	/**
	 * Like the other command methods below, this only packs a Bundle under the what code; nothing
	 * is sent if the service is not yet bound.
	 */
	public void enableAEC(boolean enabled) {
		Message msg = Message.obtain(null,
				243);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enabled);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia enableAEC " + enabled);
	}

	public void enableAGC(boolean enabled, int gainDB) {
		Message msg = Message.obtain(null,
				236, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enabled);
		bundle.putInt("val", gainDB);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set AGC " + enabled + " val " + gainDB);
	}

	public void enableGroupChat(boolean enabled) {
		Message msg = Message.obtain(null,
				245);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enabled);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void enableMixer(boolean enabled) {
		Message msg = Message.obtain(null,
				251);
		Bundle bundle = new Bundle();
		bundle.putBoolean("mixerEnabled", enabled);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void enablePeerAliveCheck(boolean enable) {
		MediaLog.logInfo(this, "[YYMediaAPI]enable PeerAliveCheck:" + enable);
		Message msg = Message.obtain(null,
				255, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enable);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void enableRecordToFile(boolean enabled) {
		Message msg = Message.obtain(null,
				241, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enabled);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia enableRecordToFile " + enabled);
	}

	@Deprecated
	public void enableVoiceDetect(boolean enabled) {
		Message msg = Message.obtain(null,
				237, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", enabled);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia enableVoiceDetect " + enabled);
	}

	public int getBytesRead() {
		return bytesRead;
	}

	/**
	 * Averages the read rate over the filled ring slots. count is the newest slot (one before
	 * statIndex), and the walk starts at the oldest non-null slot. Example: three slots of 3000
	 * bytes over 1000 each give 9000 * 1000 / 3000 = 3000 bytes per second.
	 */
	public int getBytesReadPerSencond() {
		synchronized (statIndex) {
			int i = statIndex;
			int count = statIndex;
			int total = 0;
			double msTimespan = 0;
			count = (statIndex - 1 + statInterval) % statInterval;
			// With an empty newest slot nothing has been recorded yet; this check also guarantees
			// that the null-skipping loop below stops.
			if (stats[count] == null) {
				return 0;
			}
			while (stats[i] == null) {
				i++;
				i %= statInterval;
			}
			while (i != count) {

				total += stats[i].bytesRead;
				msTimespan += stats[i].timespan;
				i++;
				i %= statInterval;
			}
			return (int) (1000 * (total + stats[count].bytesRead) / (msTimespan + stats[count].timespan));
		}
	}

	public int getBytesWrite() {
		return bytesWrite;
	}

	/**
	 * Same walk as getBytesReadPerSencond, summing bytesWrite instead.
	 */
	public int getBytesWritePerSencond() {
		synchronized (statIndex) {
			int i = statIndex;
			int count = statIndex;
			int total = 0;
			double msTimespan = 0;
			count = (statIndex - 1 + statInterval) % statInterval;
			if (stats[count] == null) {
				return 0;
			}
			while (stats[i] == null) {
				i++;
				i %= statInterval;
			}
			while (i != count) {

				total += stats[i].bytesWrite;
				msTimespan += stats[i].timespan;
				i++;
				i %= statInterval;
			}
			return (int) (1000 * (total + stats[count].bytesWrite) / (msTimespan + stats[count].timespan));
		}
	}

	public String getIPList() {
		return iplist;
	}

	public int getMissingPackageCount() {
		return missingPackage;
	}

	/**
	 * Anything outside 0 to 100, including the -1 set when no normal packets were counted, is
	 * reported as -1.
	 */
	public int getMissingRate() {
		if (missingRate < 0 || missingRate > 100) {
			return -1;
		}
		return missingRate;
	}

	/**
	 * Returns -1 unless both directions have at least one sample; for example, averages of 100 and
	 * 80 give 180.
	 */
	public int getRTT() {
		int rttms = getRTTMS();
		int rttrs = getRTTRS();
		if (rttms == -1 || rttrs == -1) {
			return -1;
		}
		return rttms + rttrs;
	}

	/**
	 * Integer average of the samples that were not -1; for example, a sum of 301 over 3 samples
	 * gives 100.
	 */
	public int getRTTMS() {
		if (rttMSCount != 0) {
			return rttMS / rttMSCount;
		} else {
			return -1;
		}
	}

	public int getRTTRS() {
		if (rttRSCount != 0) {
			return rttRS / rttRSCount;
		} else {
			return -1;
		}
	}

	public long getTotalBytesRead() {
		return totalBytesRead;
	}

	public long getTotalBytesWrite() {
		return totalBytesWrite;
	}

	public int getTotalPackageCount() {
		return normalPackage + missingPackage;
	}

	public void muteMe(boolean mute) {
		MediaLog.logInfo(this, "[YYMediaAPI]mute me:" + mute);
		Message msg = Message.obtain(null,
				244, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("mute", mute);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void mutePlayer(boolean mute) {
		MediaLog.logInfo(this, "[YYMediaAPI]mute player:" + mute);
		Message msg = Message.obtain(null,
				254, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("mute", mute);
		msg.setData(bundle);
		sendMessage(msg);
	}

	/**
	 * Entries are stored under the keys "0" to SIZE-1 so the receiver can read them back in order;
	 * op is expected to be one of the OP_ constants, and an empty list sends SIZE 0.
	 */
	public void networkOP(int op, List<IPInfo> msiList) {

		MediaLog.logDebug(this, "YYMedia Op:" + op);
		MediaLog.logDebug(this, "YYMedia msiList:" + msiList.size());

		Message msg = Message.obtain(null,
				300, 0, 0);
		Bundle bundle = new Bundle();
		int ii = 0;

		for (IPInfo ipinfo : msiList) {
			bundle.putSerializable(String.valueOf(ii), ipinfo);
			++ii;
		}
		bundle.putInt("OP", op);
		bundle.putInt("SIZE", msiList.size());
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void pauseMedia() {
		Message msg = Message.obtain(null,
				232, 0, 0);
		msg.setData(new Bundle());
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia pause media");
	}

	public void prepare(int uid, int sid, int subSid, byte[] cookie,
			int loginstamp, int cookieKeyVer) {
		Message msg = Message.obtain(null,
				202, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("uid", uid);
		bundle.putInt("sid", sid);
		bundle.putInt("subSid", subSid);
		bundle.putByteArray("cookie", cookie);
		bundle.putInt("loginstamp", loginstamp);
		bundle.putInt("cookiekeyVer", cookieKeyVer);
		msg.setData(bundle);
		sendMessage(msg);

		MediaLog.logDebug(this, "YYMedia prepare");

	}

	/**
	 * Unlike unbind(), this keeps the TriggerListener, so a later bind(...) replaces it anyway.
	 */
	public void release() {
		doUnBindService();
	}

	public void resumeMedia() {
		Message msg = Message.obtain(null,
				233, 0, 0);
		msg.setData(new Bundle());
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia resume media");
	}

	public void setAecMParam(double aecM) {
		Message msg = Message.obtain(null,
				252);
		Bundle bundle = new Bundle();
		bundle.putDouble("aecVar", aecM);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setBufferSize(int prefetch, int capacity) {
		Message msg = Message.obtain(null,
				240, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("prefetch", prefetch);
		bundle.putInt("capacity", capacity);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set BufferSize " + prefetch + "/"
				+ capacity);
	}

	/**
	 * Only 0, 1 and 2 are accepted; other values return false without sending anything.
	 */
	public boolean setConnectionNumber(int number) {
		if (number > 2 || number < 0) {
			return false;
		}
		Message msg = Message.obtain(null,
				235, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("number", number);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set Connection Number " + number);
		return true;
	}

	/**
	 * The frame count defaults to 2 with split voice and to 4 otherwise.
	 */
	public boolean setEncoderType(int codecType, int sampleRate,
			boolean voiceSplit) {
		return setEncoderType(codecType, sampleRate, voiceSplit,
				voiceSplit ? 2 : 4);

	}

	/**
	 * Codec types outside the listed set return false, and split voice is rejected for any codec
	 * other than 2, so nothing is sent in either case.
	 */
	public boolean setEncoderType(int codecType, int sampleRate,
			boolean voiceSplit, int frameCount) {
		if (codecType != 0
				&& codecType != 23
				&& codecType != 21
				&& codecType != 2
				&& codecType != 5
				&& codecType != 7) {
			return false;
		}
		// codec type 2 is SILK, the only one supporting split voice
		if (voiceSplit && codecType != 2) {
			MediaLog.logErrorWithSource(this, "!!!ONLY SILK supports split voice!!!");
			return false;
		}
		Message msg = Message.obtain(null,
				234, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("codecType", codecType);
		bundle.putInt("sampleRate", sampleRate);
		bundle.putBoolean("voiceSplit", voiceSplit);
		bundle.putInt("frameNum", frameCount);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set codecType " + codecType);
		return true;
	}

	public void setJBDiscardFrameThreshold(int threshold) {
		Message msg = Message.obtain(null,
				250, 0,
				0);
		Bundle bundle = new Bundle();
		bundle.putInt("discardFrameThreshold", threshold);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setJBMaxPrefetch(int count) {
		Message msg = Message.obtain(null,
				247, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("count", count);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setMediaReadyListener(
			final ValueListener onMediaConnectionStatusListener) {
		mOnMediaConnectionStatusListener = onMediaConnectionStatusListener;
	}

	public void setMicType(int type) {
		Message msg = Message.obtain(null,
				239, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set MicType " + type);
	}

	private IntArrayListener mOnSpeakerChangeListener;

	public void setOnPeriodNotifyVoiceResentListener(IndexListener l) {
		mOnPeriodNotifyVoiceResentListener = l;
	}

	public void setOnSpeakerChangeListener(
			final IntArrayListener onSpeakerChangeListener) {
		mOnSpeakerChangeListener = onSpeakerChangeListener;
	}

	public void setPlayerMaxCount(int count) {
		Message msg = Message.obtain(null,
				248, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("count", count);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setRecoverCountThreshold(int threshold) {
		Message msg = Message.obtain(null,
				253);
		Bundle bundle = new Bundle();
		bundle.putInt("threshold", threshold);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setStereoPlayer(boolean isStereo) {
		Message msg = Message.obtain(null,
				246, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable", isStereo);
		msg.setData(bundle);
		sendMessage(msg);
	}

	public void setVadConfig(int mute, int voice) {
		Message msg = Message.obtain(null,
				242, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("mute", mute);
		bundle.putInt("voice", voice);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia set VAD config: " + mute + ", " + voice);
	}

	@Deprecated
	public void setVolLevel(int vol) {
		Message msg = Message.obtain(null,
				238, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("vol", vol);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "YYMedia setVolLevel " + vol);
	}

	/**
	 * The recorder type is always the working mode fixed in the constructor.
	 */
	public void startRecord() {
		MediaLog.logDebug(this, "Start Record");
		Message msg = Message.obtain(null,
				223, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("type", mWorkingMode);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "Start recorder with type " + mWorkingMode);
	}

	public void stopRecord() {
		MediaLog.logDebug(this, "Stop Record");
		Message msg = Message.obtain(null,
				224, 0, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("type", mWorkingMode);
		msg.setData(bundle);
		sendMessage(msg);
		MediaLog.logDebug(this, "Stop recorder");
	}

	/**
	 * The listener is cleared first, so a later rebinding will not fire the old trigger.
	 */
	public void unbind() {
		mListener = null;
		doUnBindService();
	}
}
