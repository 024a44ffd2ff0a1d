/*
 * Formats the web share address that ShareClickListener opens when none of this service's packages
 * is installed.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

final class RenrenShare extends ShareClickListener
	{
		static final String RENREN_SHARE_URL_FORMAT = "http://share.renren.com/share/buttonshare.do?link=%s&title=%s";

		RenrenShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String subject, String url, String body)
		{
			// The encoded url fills link and the encoded body fills title, so the subject argument
			// goes unused.
			return String.format("http://share.renren.com/share/buttonshare.do?link=%s&title=%s", new Object[] { Uri.encode(url), Uri.encode(body) });
		}
	}
