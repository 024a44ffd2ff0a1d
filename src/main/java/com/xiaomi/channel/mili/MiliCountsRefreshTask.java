/*
 * Refreshes the points for a MiliCounts: it shows the cached value first, fetches in the
 * background, stores the new value in preferences and toasts any gain.
 */
package com.xiaomi.channel.mili;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MiliCountsRefreshTask extends AsyncTask<Void, Integer, JSONArray> {
  final MiliCounts counts;

  MiliCountsRefreshTask(final MiliCounts counts) {
    this.counts = counts;
  }

  @Override
  protected JSONArray doInBackground(final Void... params) {
    return this.loadScores(params);
  }

  @Override
  protected void onPostExecute(final JSONArray result) {
    this.applyScores(result);
  }

  @Override
  protected void onPreExecute() {
    // The cached value from the last successful fetch, or 0 if there is none, becomes the baseline
    // for the gain.
    this.counts.oldScore = MLPreferenceUtils.getInt2(AppGlobals.getApplication(), "Current_Miliao_Scores", 0);
    if (this.counts.scoreView != null) {
      this.counts.scoreView.setText("" + this.counts.oldScore);
    }
  }

  protected JSONArray loadScores(final Void... param) {
    final JSONArray scores = MiliCounts.fetchScores();
    if (null != scores && scores.length() > 0) {
      try {
        // Only the first entry's score is read; on a parse error the error is logged and the array
        // is still returned, with score unchanged.
        final JSONObject score = scores.getJSONObject(0);
        this.counts.score = score.getInt("score");
        MLPreferenceUtils.putInt2(AppGlobals.getApplication(), "Current_Miliao_Scores",
            this.counts.score);
      } catch (final JSONException e) {
        MyLog.error("MiliCounts.refreshMidian()", e);
      }
    } else {
      return null;
    }
    return scores;
  }

  protected void applyScores(final JSONArray result) {
    if (null != result && result.length() > 0 && this.counts.score > this.counts.oldScore
            && null != this.counts.activity) {
      // A cached 40 and a fetched 55 toast an increase of 15; there is no toast without an
      // activity or when the points fell or stayed the same.
      final int inc = this.counts.score - this.counts.oldScore;
      Toast.makeText(this.counts.activity,
              this.counts.activity.getString(R.string.get_mili_add_counts_toast, inc), Toast.LENGTH_SHORT).show();
    }
    // After a failed fetch, score keeps its previous value.
    if (null != this.counts.scoreView) {
      this.counts.scoreView.setText("" + this.counts.score);
    }
  }
}
