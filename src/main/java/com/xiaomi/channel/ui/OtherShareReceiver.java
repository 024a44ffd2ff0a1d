/*
 * Overrides only buildShareUrl, which returns url unchanged and ignores subject and body.
 */
package com.xiaomi.channel.ui;

/**
 * Shares through no app of its own: with no package to try, the click always opens the web share
 * page on the link.
 */
final class OtherShareReceiver extends ShareClickListener {

	OtherShareReceiver() {
		super();
	}

	@Override
	protected String buildShareUrl(String subject, String url, String body) {
		return url;
	}
}
