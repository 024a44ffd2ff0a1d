/*
 * Plain holder for a contact's id, nick and icon.
 */
package com.xiaomi.channel.sinasixin;

public class SinaUser {
	public String sinaId;
	public String nick;
	public String icon;
}
