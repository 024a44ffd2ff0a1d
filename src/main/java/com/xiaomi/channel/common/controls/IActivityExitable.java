/*
 * Declares one callback, exitActivity, taking application id, account UID and token strings.
 */
package com.xiaomi.channel.common.controls;

public interface IActivityExitable {
	public void exitActivity(String applicationId, String accountUID, String token);
}
