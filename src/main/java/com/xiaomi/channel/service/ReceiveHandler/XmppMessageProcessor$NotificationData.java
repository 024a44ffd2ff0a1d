/*
 * Describes the one notification the processor wants shown; message handlers overwrite its fields
 * and getNotificationData exposes it.
 */
package com.xiaomi.channel.service.ReceiveHandler;

public class XmppMessageProcessor$NotificationData {
	public int type;
	public String title;
	public String content;
	public int buddyId;
	public boolean showNotification;
	public boolean ongoing;
	boolean highPriority = false;
}
