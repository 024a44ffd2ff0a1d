/*
 * Callbacks notified when a smiley panel is shown or hidden.
 */
package com.xiaomi.channel.common.smiley;

public interface SmileyPanelListener {
	public void onShown();
	public void onHidden();
}
