/*
 * Performs one paged search request for a PageLoader in the background. It passes the reply, or
 * null, to the loader's callback together with the query it was for.
 */
package com.xiaomi.channel.common.controls;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UniversitySearchTask extends AsyncTask {
	final PageLoader owner;

	UniversitySearchTask(PageLoader paramPageLoader) {
		this.owner = paramPageLoader;
	}

	protected String fetchUniversities(Object[] paramArrayOfObject) {
		String localObject = null;
		// queries of a single character are not sent
		if ((TextUtils.isEmpty(this.owner.query)) || (this.owner.query.length() <= 1))
			return localObject;
		
		// The request sends type, query and offset as parameters to the loader's URL through the
		// host-fallback helper.
		List<NameValuePair> localObject1 = new ArrayList<NameValuePair>(
				4);
		
		((List<NameValuePair>) localObject1).add(new BasicNameValuePair("type",
				this.owner.type));
		((List<NameValuePair>) localObject1).add(new BasicNameValuePair("query",
				this.owner.query));
		((List<NameValuePair>) localObject1).add(new BasicNameValuePair("offset",
				String.valueOf(this.owner.offset)));

		try {
			Uri localObject2 = Uri.parse(this.owner.url);

			localObject = HttpRequestHelper.getWithHostFallback(
					(Uri) localObject2, (List<NameValuePair>) localObject1, this.owner.context);
			
		} catch (IOException localIOException) {
			// An IOException is logged and the method returns null, which the callbacks treat like
			// an empty reply.
			MyLog.error("下载学校IO异常!", localIOException);
		}

		return localObject;
	}

	protected void notifyCallback(String paramString) {
		// Runs on the main thread after the fetch. Passing the query lets the callback spot
		// replies for text the user has since changed.
		this.owner.callback.onSearchResult(paramString, this.owner.query);
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject) {
		return fetchUniversities(paramArrayOfObject);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		notifyCallback((String) paramObject);
	}
}
