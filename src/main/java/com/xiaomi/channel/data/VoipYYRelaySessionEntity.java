/*
 * Holds the parameters of one relay session, including its TCP and UDP server lists;
 * VoipDataModel.resetIpInfo rebuilds tcpIpInfos in place.
 */
package com.xiaomi.channel.data;

import com.duowan.mobile.xiaomi.media.IPInfo;

import java.util.ArrayList;

public class VoipYYRelaySessionEntity {
	public boolean fullDuplex = false;// 是否全双工
	public boolean audioOnly = false;
	public boolean muted = false;
	public int cid; // channal id
	public int subSid;
	public int yySid;
	public int codec;
	public int flags;
	public int serverType;
	public int ttl;
	public byte[] authToken;
	public ArrayList<IPInfo> tcpIpInfos = new ArrayList<IPInfo>();
	public ArrayList<IPInfo> udpIpInfos = new ArrayList<IPInfo>();
	/**
	 * Copies the scalar settings, peerId and the retry counters. codec, serverType and authToken
	 * are not copied, and the copy starts with empty TCP and UDP server lists, so a copy lacks
	 * server addresses until they are filled again.
	 */
	public VoipYYRelaySessionEntity copy() {
		VoipYYRelaySessionEntity session = new VoipYYRelaySessionEntity();
		session.yySid = yySid;
		session.cid = cid;
		session.subSid = subSid;
		session.audioOnly = audioOnly;
		session.ttl = ttl;
		session.flags = flags;
		session.peerId = peerId;
		session.fullDuplex = fullDuplex;
		session.maxRetry = maxRetry;
		session.retryCount = retryCount;
		session.muted = muted;
		return session;
	}
	@Override
	public Object clone() {
		return copy();
	}
	/** The peer id to this session */
	public String peerId;
	public int maxRetry = 2;
	public int retryCount = 0;
}
