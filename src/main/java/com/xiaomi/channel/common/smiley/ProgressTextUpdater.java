/*
 * Writes a percentage into the panel's status text, using panel.label as a format string with the
 * percent as its only argument.
 */
package com.xiaomi.channel.common.smiley;

class ProgressTextUpdater implements Runnable {
	final GroupDownloadListener owner;
	final int percent;

	ProgressTextUpdater(GroupDownloadListener owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public void run() {
		owner.panel.errorText.setText(String.format(owner.panel.label, percent));
	}
}
