/*
 * Holds a relay session's caller, session id, relay address and token; no logic.
 */
package com.xiaomi.channel.data;

public class VoipRelaySessionEntity {
	public String callerId;
	public String sessionId;
	public String relayUrl;
	public String relayHost;
	public String relayToken;
}
