/*
 * Formats the web share address that ShareClickListener opens when none of this service's packages
 * is installed.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

final class KaixinShare extends ShareClickListener
	{
		static final String KAIXIN_SHARE_URL_FORMAT = "http://www.kaixin001.com/repaste/share.php?rtitle=%s&rurl=%s&rcontent=%s";

		KaixinShare(String... packgeName)
		{
			super(packgeName);
		}

		@Override
		protected String buildShareUrl(String subject, String url, String body)
		{
			// Only the encoded body is sent, as rtitle; rurl is empty and rcontent encodes an
			// empty string, so subject and url go unused.
			return String.format("http://www.kaixin001.com/repaste/share.php?rtitle=%s&rurl=%s&rcontent=%s", new Object[] { Uri.encode(body), "", Uri.encode("") });
		}
	}
