/*
 * Result of fetchSnsContacts: the contacts found, or, on a reply that isn't ok, the server's code
 * and description.
 */
package com.xiaomi.channel.common.sns;

public class SnsContactsResponse {
	public SnsBinding[] contacts = new SnsBinding[0];
	public int code = 0;
	public String description = "";
}
