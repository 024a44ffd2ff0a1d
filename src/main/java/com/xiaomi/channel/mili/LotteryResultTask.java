/*
 * Performs one lottery draw in the background. Before the call it starts the slot animation and
 * shows the points left after the draw's cost. Afterwards it clears the activity's drawing flag,
 * reports errors and stores the result JSON.
 */
package com.xiaomi.channel.mili;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel_mface.R;

import org.json.JSONObject;

class LotteryResultTask extends AsyncTask<Void, Integer, JSONObject> {
  final LotteryActivity activity;

  LotteryResultTask(final LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  protected JSONObject doInBackground(final Void... params) {
    return this.fetchResult(params);
  }

  @Override
  protected void onPostExecute(final JSONObject result) {
    this.applyResult(result);
  }

  @Override
  protected void onPreExecute() {
    if (this.activity.hasRemainingDraws) {
      this.activity.subtitleView.setVisibility(View.GONE);
      this.activity.getMiliButton.setVisibility(View.GONE);
      this.activity.tigerView.setCenterIndex(5);
      this.activity.tigerView.startSpin();
      this.activity.scoreLayout.setVisibility(View.VISIBLE);
      this.activity.scoreView.setText(String.valueOf(this.activity.usedScore));
      // Remaining points during the spin: 100 points with a cost of 20 shows 80.
      this.activity.allScoreView.setText(String.valueOf(this.activity.score - this.activity.usedScore));
    }
  }

  protected JSONObject fetchResult(final Void... params) {
    return this.activity.drawAward(this.activity.lotteryId);
  }

  protected void applyResult(final JSONObject result) {
    // Cleared before the finishing check, so it is reset whether or not the screen is still open.
    this.activity.isDrawing = false;
    if (!this.activity.isFinishing()) {
      this.activity.titleView.setText(this.activity.getString(R.string.lottery_number, this.activity.lotteryCount));
      // errorCode is read from the activity after the draw call: -1 shows the too-early dialog,
      // and any other non-zero code goes to handleErrorCode. lotteryJson is stored either way.
      if (0 != this.activity.errorCode) {
        if (-1 == this.activity.errorCode) {
          this.activity.showResourceDialog(R.string.mili_lottery_dialog_title,
                  R.string.mili_lottery_dialog_before_time,
                  R.string.mili_lottery_dialog_i_know_btn);
        } else {
          this.activity.handleErrorCode();
        }
      }
      this.activity.lotteryJson = result;
    }
  }
}
