/*
 * Merges a university search reply into the layout's items. When nothing matches, it turns the
 * status text into an offer to submit the typed name. Clearing hasMore on every reply lets
 * UniversitySearchHandler start the next search.
 */
package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniversitySearchCallback implements SearchCallback {
	final GuideFindUniversityFrisLayout layout;

	UniversitySearchCallback(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public void onSearchResult(String paramString1, String paramString2) {
		this.layout.hasMore = false;

		// A reply to an older keyword is dropped, and message 1 is sent at once so the handler
		// searches the current keyword.
		if (!this.layout.keyWord.equalsIgnoreCase(paramString2)) {
			this.layout.handler.sendEmptyMessage(1);
			return;
		}

		try {
			if (TextUtils.isEmpty(paramString1)) {
				// A null or empty reply sets loading, which keeps the footer row in its loading
				// state. UniversitySearchTask also produces such a reply for queries shorter than
				// two characters.
				this.layout.loading = true;
				MyLog.warn("下载学校列表返回null");
				return;
			}

			MyLog.verbose("收到的学校信息 = " + paramString1);
			JSONObject localJSONObject1 = new JSONObject(paramString1);

			if ((localJSONObject1.has("S"))
					&& (localJSONObject1.getString("S")
							.equalsIgnoreCase("ok"))) {
				JSONObject localJSONObject2 = localJSONObject1
						.getJSONObject("R");
				this.layout.totalCount = localJSONObject2.getInt("hits");
				this.layout.emptyView.setVisibility(View.VISIBLE);
				JSONArray localJSONArray = localJSONObject2
						.getJSONArray("names");
				String[] arrayOfString = new String[localJSONArray.length()];

				// page holds the count of names received and is the next offset. Page 0 means a
				// fresh query, so earlier items are dropped before new ones are added.
				if (this.layout.page == 0)this.layout.items.clear();
				
				this.layout.page += arrayOfString.length;

				for (int i = 0; i < localJSONArray.length(); i++)
					this.layout.items.add(localJSONArray.getString(i));
				// nothing found: offer to submit the typed school name
				if (this.layout.items.size() <= 0) {
					this.layout.emptyView.setVisibility(View.GONE);
					this.layout.footerView.setVisibility(View.VISIBLE);
					String str = this.layout.searchInput.getText().toString();
					this.layout.statusText.setText(layout.activity.getString(
							ResourceIds.schoolNotFound, new Object[] { str }));
					this.layout.statusText
							.setOnClickListener(new UniversityNotFoundClickListener(
									this, str));
				} else {
					this.layout.emptyView.setVisibility(View.VISIBLE);
					this.layout.footerView.setVisibility(View.GONE);
				}

				this.layout.adapter.notifyDataSetChanged();
			}
		} catch (JSONException localJSONException) {
			MyLog.error("JSON返回异常，转换失败!", localJSONException);
		} finally {
			// Runs for every path inside the try, so the progress bar also hides after an empty
			// reply or bad JSON.
			this.layout.progressBar.setVisibility(View.INVISIBLE);
			
		}

	}
}
