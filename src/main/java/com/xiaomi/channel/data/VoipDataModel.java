/*
 * Keeps the process-wide state of the current voice call in one lazily created instance: session
 * id, peer, call flags, the relay session, the YYMedia engine and the group-call member list.
 * Loading the class sets the media library's log level and sends its logs through VideoSdkLogger.
 * Only init creates mediaEngine, so init must run before resetIpInfo or clear, which both call the
 * engine. Group members are rebuilt from a server string of uid_yyId pairs, setActiveYyIds marks
 * which of them are active, and clear tears down the engine and resets the call fields.
 */
package com.xiaomi.channel.data;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.media.YYMedia;
import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.StunClient;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipDataModel {
	public static final String VOIP_MSG_KEY = "voip_msg";
	public static final String VOIP_MSG_TYPE_KEY = "voip_msg_type";
	public static final String VOIP_MSG_SUBTYPE_KEY = "voip_msg_subtype";
	
	/**
	 * YYMedia related
	 */
	public static final String[] SUPPORTED_CODECS = new String[] {
			"spx"
	};
	public static final int MAX_GROUP_MEMBERS = 100;
	public static final int RELAY_TIMEOUT_SECONDS = 15;
	public static final int RELAY_RETRY_LIMIT = 5;

	public String sessionId = null;
	public String peerId;
	public boolean inCall = false;
	public boolean muted = false;
	public boolean speakerEnabled = true;
	public boolean libraryLoaded;
	public String publicIp;
	public YYMedia mediaEngine;
    public VoipYYRelaySessionEntity relaySession;
    public long callStartTime = -1L;
    /**
     * Starts at 20. resetSessionState returns it to 20, and enterGroupCallState sets it to 105.
     */
    public int sessionState = 20;
    public boolean videoEnabled = false;
    public boolean reconnecting = false;
    public boolean groupCall = false;
    public boolean autoGainEnabled = true;
    /**
     * The last array given to setActiveYyIds, kept as passed.
     */
    public int[] activeYyIds;
    /**
     * Pairs a member uid with its yy id. active stays false until setActiveYyIds finds that yy id.
     */
    public class GroupMemeberEntry {
    	public String uid;
    	public int yyId;
    	public boolean active;
    	public GroupMemeberEntry(String uid, int yyId) {
    		this.uid = uid;
    		this.yyId = yyId;
    		active = false;
    	}
    }
    public Vector<GroupMemeberEntry> groupMembers = new Vector<GroupMemeberEntry>();
    public boolean pendingReset = false;
    
	private static VoipDataModel sInstance = null;
	/**
	 * The first call creates the instance and later calls return the same object.
	 */
	public static VoipDataModel getInstance() {
		if (sInstance == null) {
			sInstance = new VoipDataModel();
		}
		return sInstance;
	}
	static {
		// Runs once when the class loads, before any instance exists.
		AudioCallUtils.getMaxCpuFrequency();
		// log level of the media library: 3 in debug builds, 6 otherwise
		YYLogger.setLogLevel(BuildSettings.IS_DEBUG ? 3 : 6);
		YYLogger.setLogListener(new VideoSdkLogger());
	}
	private VoipDataModel() {
	}
	public void init(Context context) {
		// The engine is created only once; calling init again keeps the existing engine.
		if (mediaEngine == null) {
			MyLog.info("VOIP: start to initialize the voip data model and new YYMedia!!");
			// 获取YYMeida对象
			mediaEngine = new YYMedia(context);
		}
		// A false libraryLoaded is only logged here; init neither stops nor retries.
		if (!libraryLoaded) {
			MyLog.warn("VOIP: failed to load the yy so file!");
		}

	}

	/**
	 * Expects a cid and a mediaServer array whose entries each have an int ip plus tcp and udp
	 * port arrays. The update applies only when a relay session exists, a session id is set, and
	 * the cid matches the relay session's cid. It then replaces tcpIpInfos and hands the new list
	 * to the engine.
	 */
	public void resetIpInfo(String groupInfo) {
		MyLog.warn("VOIP: received reset ip info: " + groupInfo);
		try {
			JSONObject jsonObject = new JSONObject(groupInfo);
			int cid = jsonObject.getInt("cid");
			if (relaySession != null && hasSession() && (cid == relaySession.cid)) {
				// The list is cleared before parsing. A JSON error partway through leaves it empty
				// or partly rebuilt, and the engine is not told.
				relaySession.tcpIpInfos.clear();
				JSONArray mediaServerArray = jsonObject.getJSONArray("mediaServer");
				int length = mediaServerArray.length();
				for (int i = 0; i < length; i++) {
					IPInfo ipInfo = new IPInfo();
					JSONObject serverObject = mediaServerArray.getJSONObject(i);
					ipInfo.setIP(serverObject.getInt("ip"));
					JSONArray tcpPortsArray = serverObject.getJSONArray("tcp");
					int tcpLength = tcpPortsArray.length();
					JSONArray udpPortsArray = serverObject.getJSONArray("udp");
					int udpLength = udpPortsArray.length();
					CommonUtils.assertTrue(tcpLength == udpLength);
					// TCP and UDP ports pair up by index, so both lists end up as long as the
					// shorter array. For example, tcp [a,b,c] with udp [x,y] gives two pairs, and
					// tcp [a,b] with udp [x,y,z] also gives two.
					if (tcpLength != udpLength) {
						MyLog.warn("VOIP: There's something wrong from the relay server manager, the tcp port length is not equal with udp port! The json info is"
								+ jsonObject);
						if (tcpLength > udpLength) {
							tcpLength = udpLength;
						}
					}
					List<Integer> tcpArrays = new ArrayList<Integer>(tcpLength);
					List<Integer> udpArrays = new ArrayList<Integer>(tcpLength);
					for (int j = 0; j < tcpLength; j++) {
						tcpArrays.add(j, tcpPortsArray.getInt(j));
						udpArrays.add(j, udpPortsArray.getInt(j));
					}
					ipInfo.setTcpPorts(tcpArrays);
					ipInfo.setUdpPorts(udpArrays);
					relaySession.tcpIpInfos.add(ipInfo);
				}
				// Runs only after every server has parsed.
				mediaEngine.networkOP(305, relaySession.tcpIpInfos);
			}
		} catch (JSONException e) {
			MyLog.info("VOIP: " + e.getMessage());
		}
	}

	/**
	 * A member ends up active only if its yy id appears in the array. The inner loop sets false on
	 * each mismatch and stops on the first match. For example, with yyIds [7,9], a member with yy
	 * id 9 is set false at 7 and then true at 9. An empty array marks every member inactive.
	 */
	public void setActiveYyIds(int[] yyIds) {
		activeYyIds = yyIds;
		for (GroupMemeberEntry member : groupMembers) {
			if (yyIds.length == 0) {
				member.active = false;
			} else {
				for (int yyId : yyIds) {
					if (yyId == member.yyId) {
						member.active = true;
						break;
					} else {
						member.active = false;
					}
				}
			}
		}
	}
	
	public void resetSessionState() {
		sessionState = 20;
	}
	/**
	 * onlineUid_YYid holds entries such as "u1_11;u2_22", which gives two members. A yy id that
	 * isn't a number is stored as -1. An entry that does not split into exactly two parts on "_"
	 * is skipped, and that includes an empty string. Returns true after a rebuild. Returns false
	 * for empty input, a JSON error, no relay session, or a cid that does not match; in those
	 * cases the member list is not cleared.
	 */
	public boolean updateGroupMembers(String groupVoIPInfo) {
		if (TextUtils.isEmpty(groupVoIPInfo)) {
			return false;
		}
		MyLog.info("GVOIP: updateGroupMemebers with data: groupVoIPInfo: " + groupVoIPInfo);
		try {
			JSONObject jObj = new JSONObject(groupVoIPInfo);
			int cid = jObj.getInt("cid");
			if (relaySession != null && cid == relaySession.cid) {
				String onlineUid_YyIds = jObj.getString("onlineUid_YYid");
				String[] groupMembers = onlineUid_YyIds.split(";");
				this.groupMembers.clear();
				for (String groupMember : groupMembers) {
					String[] split = groupMember.split("_");
					if (split.length == 2) {
						int yyId = -1;
						try {
							yyId = Integer.parseInt(split[1]);
						} catch (NumberFormatException e) {
							MyLog.warn("GVOIP: invalid yy id from server!");
							CommonUtils.assertTrue(false);
						}
						this.groupMembers.add(new GroupMemeberEntry(split[0], yyId));
					} else {
						MyLog.warn("GVOIP: invalid group voip data from server! " + groupMember);
						CommonUtils.assertTrue(false);
					}
				}
				return true;
			}

		} catch (JSONException e) {
			return false;
		}
		return false;
	}

	public void enterGroupCallState() {
		sessionState = 105;
	}
    /**
     * Parses the same string as updateGroupMembers but without the relay-session or cid check. An
     * empty onlineUid_YYid counts as an empty channel and leaves the list empty. Returns true
     * whenever the JSON parses.
     */
    public boolean setGroupMembers(String groupVoIPInfo) {
    	if (TextUtils.isEmpty(groupVoIPInfo)) {
    		return false;
    	}
    	MyLog.info("GVOIP: received the lsuser command and setGroupMembers with param " + groupVoIPInfo);
		try {
			JSONObject jObj = new JSONObject(groupVoIPInfo);
			String onlineUid_YyIds = jObj.getString("onlineUid_YYid");
			String[] groupMembers = onlineUid_YyIds.split(";");
			this.groupMembers.clear();
			for (String groupMember : groupMembers) {
				String[] split = groupMember.split("_");
				if (split.length == 2) {
					int yyId = -1;
					try {
						yyId = Integer.parseInt(split[1]);
					} catch (NumberFormatException e) {
						MyLog.warn("GVOIP: invalid yy id from server!");
						CommonUtils.assertTrue(false);
					}
					this.groupMembers.add(new GroupMemeberEntry(split[0], yyId));
				} else if(split.length == 1 && TextUtils.isEmpty(split[0])){
					MyLog.info("GVOIP: nobody is in the channel now!");
				} else {
					MyLog.warn("GVOIP: invalid group voip data from server! " + groupMember);
					CommonUtils.assertTrue(false);
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
    }

	/**
	 * The fallback id has the form current milliseconds, an underscore, then a random int.
	 */
	public void generateSessionId() {
		sessionId = UUID.randomUUID().toString();
		if (TextUtils.isEmpty(sessionId)) {
			MyLog.warn("VOIP: Failed to get the uuid version session id, replace it with another version.");
			Random rand = new Random();
			sessionId = String.valueOf(System.currentTimeMillis()) + "_" + rand.nextInt();
		}
	}
    /**
     * Needs mediaEngine to exist, so init must have run. The engine object is kept for reuse; it
     * is only stopped, detached from its listeners and disconnected. activeYyIds, publicIp,
     * autoGainEnabled and libraryLoaded are left as they are.
     */
    public void clear() {
    	MyLog.info("VOIP: The data model is cleared.");
    	sessionId = null;
    	relaySession = null;
    	inCall = false;

    	CommonUtils.assertTrue(mediaEngine != null);
    	mediaEngine.stopRecord();
    	mediaEngine.setMediaReadyListener(null);
    	mediaEngine.setOnSpeakerChangeListener(null);
    	mediaEngine.disconnect();
    	
    	resetSessionState();
    	peerId = null;
    	callStartTime = -1;
    	videoEnabled = false;
    	reconnecting = false;
    	speakerEnabled = true;
    	groupMembers.clear();
    	muted = false;
    	groupCall = false;
    	pendingReset = false;
    }
    /**
     * A session counts as existing as soon as sessionId is non-empty. isInCall also requires the
     * inCall flag.
     */
    public boolean hasSession() {
    	return !TextUtils.isEmpty(sessionId);
    }
    public boolean isInCall() {
    	return !TextUtils.isEmpty(sessionId) && inCall;
    }
    /**
     * True only when the peer is found in BuddyCache and that entry is of a linked type.
     */
    public boolean isPeerSpecial() {
    	if (TextUtils.isEmpty(peerId)) {
    		return false;
    	}
    	BuddyEntry entry = BuddyCache.getByAccount(peerId, AppGlobals.getApplication());
    	if (entry != null && entry.isLinkedType()) {
    		return true;
    	}
    	return false;
    }
    public String fetchPublicIp() {
    	int retryTime = 0;
    	while (retryTime < 3) {
    		publicIp = StunClient.getInstance().getLocalPublicIp();
    		if (isPublicIpValid()) {
    			break;
    		}
    		retryTime++;
    	}
    	MyLog.info("VOIP: Get the local public ip: "  + publicIp);
    	return publicIp;
    }
    public boolean isPublicIpValid() {
    	return !TextUtils.isEmpty(publicIp) && !"0.0.0.0".equalsIgnoreCase(publicIp);
    }
	
}
