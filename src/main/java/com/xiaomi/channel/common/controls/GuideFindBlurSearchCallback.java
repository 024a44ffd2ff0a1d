package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GuideFindBlurSearchCallback implements SearchCallback {
	final GuideFindBlurActivity activity ;

	GuideFindBlurSearchCallback(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
	}

	@Override
	public void onSearchResult(String paramString1, String paramString2) {
		this.activity.hasMore = false;

		// A reply for a query other than the current lastQuery (case ignored) is dropped. Message
		// 1 is then sent at once so the handler searches the current text.
		if (!this.activity.lastQuery.equalsIgnoreCase(paramString2)) {
			this.activity.handler.sendEmptyMessage(1);
			return;
		}
		try {
			if (TextUtils.isEmpty(paramString1)) {
				// A null or empty reply sets loading, so the adapter keeps an extra footer row in
				// its loading state.
				this.activity.loading = true;
				MyLog.warn("下载学校列表返回null");
				return;
			}

			MyLog.verbose("收到的学校信息 = " + paramString1);
			JSONObject localJSONObject1 = new JSONObject(paramString1);

			if ((localJSONObject1.has("S"))
					&& (localJSONObject1.getString("S").equalsIgnoreCase("ok"))) {
				JSONObject localJSONObject2 = localJSONObject1
						.getJSONObject("R");

				this.activity.totalCount = localJSONObject2.getInt("hits");
				this.activity.emptyView.setVisibility(View.VISIBLE);

				JSONArray localJSONArray = localJSONObject2
						.getJSONArray("names");

				String[] arrayOfString = new String[localJSONArray.length()];

				// page is the count of names received so far and becomes the next offset. With
				// page 0 the old items are cleared first; a reply of 20 names then moves page to
				// 20.
				if (this.activity.page == 0)this.activity.items.clear();
				
				this.activity.page += arrayOfString.length;

				for (int i = 0;; i++) {
					if (i >= localJSONArray.length()) {
						this.activity.resultAdapter.notifyDataSetChanged();
						break;
					}
					this.activity.items.add(localJSONArray.getString(i));
				}
			}
		} catch (JSONException localJSONException) {
			MyLog.error("JSON返回异常，转换失败!", localJSONException);
		} finally {
			// Runs for every path inside the try, including the empty-reply return and bad JSON.
			this.activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
