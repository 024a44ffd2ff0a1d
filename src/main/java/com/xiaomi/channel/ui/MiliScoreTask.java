/*
 * Fetches the user's score list off the UI thread and shows the first entry's score on the Me
 * screen, animating a gain when one is found. onPreExecute reads the last shown score, which is -1
 * if none is saved. doInBackground fetches the list and stores the new score in
 * activity.scoreDelta and Current_Miliao_Scores. onPostExecute compares the two. State passes
 * through MeActivity fields, so the three steps must run in that order on one activity.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.mili.MiliCounts;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MiliScoreTask extends AsyncTask<Void, Void, JSONArray> {

    final MeActivity activity;

    MiliScoreTask(MeActivity activity) {
        super();
        this.activity = activity;
    }

    protected JSONArray fetchMiliScores(Void... params) {
        JSONArray scores = MiliCounts.fetchScores();
        // A null or empty result becomes null, so onPostExecute leaves the screen unchanged.
        if (scores == null || scores.length() <= 0) {
            scores = null;
        } else {
            try {
                JSONObject scoreObject = scores.getJSONObject(0);
                // optInt gives 0 when the first entry has no score key.
                activity.scoreDelta = scoreObject.optInt("score");
                MLPreferenceUtils.putInt2(activity.context,
                        "Current_Miliao_Scores", activity.scoreDelta);
            } catch (JSONException ex) {
                MyLog.logError("MeActivity.getMiliCounts", ex);
            }
        }
        return scores;
    }

    protected void applyMiliScores(JSONArray scores) {
        if (scores != null && scores.length() > 0) {
            // -1 means no score was saved before, so the new score is saved and shown without
            // animation.
            if (activity.scoreOffset == -1) {
                MLPreferenceUtils.putInt2(activity.context,
                        "Last_Miliao_Scores", activity.scoreDelta);
                activity.miliScoreText.setText(activity.scoreDelta + "");
            } else {
                // Example: last 120 and new 125 give a gain of 5, which is animated when the
                // network is up. New 118 gives -2, which is saved and shown at once. A positive
                // gain with no network leaves the text and the saved value unchanged.
                activity.scoreIndex = activity.scoreDelta - activity.scoreOffset;
                if (activity.scoreIndex > 0
                        && CommonUtils.isNetworkAvailable(activity.context)) {
                    activity.miliScoreText.setText(activity.scoreDelta + "");
                    activity.playAddAnimation(activity.scoreIndex, activity.scoreDelta);
                } else if (activity.scoreIndex <= 0) {
                    MLPreferenceUtils.putInt2(activity.context,
                            "Last_Miliao_Scores", activity.scoreDelta);
                    activity.miliScoreText.setText(activity.scoreDelta + "");
                }
            }
        }
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return fetchMiliScores(params);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        applyMiliScores(result);
    }

    @Override
    protected void onPreExecute() {
        activity.miliAddedText = (TextView) activity.findViewById(R.id.add_mili);
        activity.scoreOffset = MLPreferenceUtils.getInt2(activity.context,
                "Last_Miliao_Scores", -1);
    }

}
