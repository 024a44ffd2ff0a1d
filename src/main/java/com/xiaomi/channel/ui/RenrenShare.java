package com.xiaomi.channel.ui;

import android.net.Uri;

/**
 * Renren share fallback; sends both link and body, each encoded.
 */
final class RenrenShare extends ShareClickListener
	{
		static final String RENREN_SHARE_URL_FORMAT = "http://share.renren.com/share/buttonshare.do?link=%s&title=%s";

		RenrenShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String s, String s1, String s2)
		{
			return String.format("http://share.renren.com/share/buttonshare.do?link=%s&title=%s", new Object[] { Uri.encode(s1), Uri.encode(s2) });
		}
	}
