/*
 * Fetches the current lottery in the background and sets up the screen of LotteryActivity from it.
 * A non-cancelable progress dialog covers the fetch. The task then copies the lottery fields into
 * the activity and picks the slot view's centre image and visible views from the allow flag,
 * remaining draws and points. It builds the rules dialog and shows it the first time. Without a
 * lottery it shows either the next lottery time or a fallback image.
 */
package com.xiaomi.channel.mili;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LotteryLoadTask extends AsyncTask<Void, Integer, JSONObject> {
  final LotteryActivity activity;

  LotteryLoadTask(final LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  protected JSONObject doInBackground(final Void... params) {
    return this.fetchLottery(params);
  }

  @Override
  protected void onPostExecute(final JSONObject result) {
    this.applyLottery(result);
  }

  @Override
  protected void onPreExecute() {
    final String loading = this.activity
        .getString(R.string.get_lottery_info);
    this.activity.progressDialog = ProgressDialog.show(this.activity, "",
        loading);
    // Not cancelable, so only applyLottery closes it.
    this.activity.progressDialog.setCancelable(false);
  }

  /**
   * Only the first entry of the fetched list is used; a null or empty list, or a parse error,
   * yields null.
   */
  protected JSONObject fetchLottery(final Void... param) {
    JSONObject res = null;
    final JSONArray lotterys = this.activity.fetchLotteryList();
    try {
      if (null != lotterys && lotterys.length() > 0) {
        res = lotterys.getJSONObject(0);
      } else {
        MyLog.info("LotteryActivity.getLottery() has no lottery");
      }
    } catch (final JSONException e) {
      MyLog.logException(e);
    }
    return res;
  }

  protected void applyLottery(final JSONObject result) {
    if (this.activity.progressDialog.isShowing() && !this.activity.isFinishing()) {
      this.activity.progressDialog.dismiss();
    }
    // Starts with the points visible and the text area hidden and disabled; the branches below
    // adjust from there.
    this.activity.scoreLayout.setVisibility(View.VISIBLE);
    this.activity.textAreaView.setVisibility(View.GONE);
    this.activity.textAreaView.setClickable(false);
    this.activity.textAreaView.setEnabled(false);
    if (null != result) {
      this.activity.lotteryId = result.optLong("id");
      this.activity.usedScore = result.optInt("scoreSize");
      this.activity.rawMessage = result.optString("rule");
      this.activity.hasRemainingDraws = result.optBoolean("allow");
      this.activity.drawMessage = result.optString("beginDate");
      this.activity.nextLotteryText = result.optString("endDate");
      this.activity.startTime = result.optLong("sectionBeginTime");
      this.activity.endTime = result.optLong("sectionEndTime");
      // 获取抽奖打算的期数
      this.activity.lotteryCount = result.optLong("lotteryCount");
      this.activity.titleView.setText(this.activity.getString(R.string.lottery_number, this.activity.lotteryCount));
      // Allow with draws left and enough points shows the ready state (index 5). Allow with no
      // draws left shows index 3 without points. Allow with draws left but too few points switches
      // to the get-points state. With allow false every test fails, and the last branch shows the
      // period's date range.
      if (this.activity.hasRemainingDraws && this.activity.remainders > 0 && this.activity.hasEnoughMili()) {
        this.activity.subtitleView.setVisibility(View.GONE);
        this.activity.getMiliButton.setVisibility(View.GONE);
        this.activity.tigerView.setCenterIndex(5);
      } else if (this.activity.hasRemainingDraws && this.activity.remainders <= 0) {
        this.activity.subtitleView.setVisibility(View.GONE);
        this.activity.getMiliButton.setVisibility(View.GONE);
        this.activity.tigerView.setCenterIndex(3);
        this.activity.scoreLayout.setVisibility(View.GONE);
      } else if (this.activity.hasRemainingDraws && this.activity.remainders > 0 && !this.activity.hasEnoughMili()) {
        this.activity.showGetMiliState();
      } else {
        this.activity.textAreaView.setVisibility(View.VISIBLE);
        this.activity.tigerView.setCenterIndex(0);
        this.activity.subtitleView.setVisibility(View.VISIBLE);
        final String range = this.activity.formatDateRange(
                this.activity.drawMessage, this.activity.nextLotteryText,
                this.activity.startTime, this.activity.endTime);
        this.activity.subtitleView.setText(range);
        this.activity.getMiliButton.setVisibility(View.GONE);
        this.activity.tigerView.spinning = false;
        this.activity.scoreLayout.setVisibility(View.GONE);
      }

      // The rules dialog is rebuilt from the rule text on each successful load.
      this.activity.rulesDialogBuilder = new AlertDialog.Builder(
              this.activity);
      this.activity.rulesDialogBuilder
              .setTitle(R.string.mili_lottery_detail);
      this.activity.rulesDialogBuilder.setMessage(this.activity.rawMessage);
      this.activity.rulesDialogBuilder.setPositiveButton(
              R.string.remind_i_know_btn, null);
      // Shows the rules automatically while the stored show count is 0, then stores 1 so later
      // loads skip them.
      if (0 == this.activity.showTimes && null != this.activity.rulesDialogBuilder) {
        this.activity.showRules();
        MLPreferenceUtils.putInt2(this.activity.context, "New_Lottery_Game_Show_Times", 1);
      }
    } else {
      // With no lottery but a next-lottery time and result code 0, that time is shown and the
      // stored show count is reset to 0.
      if (!TextUtils.isEmpty(this.activity.nextLotteryTime) && 0 == this.activity.resultCode) {
        this.activity.textAreaView.setVisibility(View.VISIBLE);
        this.activity.tigerView.setCenterIndex(0);
        this.activity.subtitleView.setText(this.activity.nextLotteryTime);
        this.activity.subtitleView.setVisibility(View.VISIBLE);
        this.activity.getMiliButton.setVisibility(View.GONE);
        MLPreferenceUtils.putInt2(this.activity.context, "New_Lottery_Game_Show_Times", 0);
      } else {
        this.activity.tigerView.setCenterIndex(1);
        this.activity.subtitleView.setVisibility(View.GONE);
        this.activity.getMiliButton.setVisibility(View.GONE);
      }
      this.activity.scoreLayout.setVisibility(View.GONE);
    }
    // Runs on both paths, so after a null result the points views keep the values set earlier.
    this.activity.scoreView.setText(String.valueOf(this.activity.usedScore));
    this.activity.allScoreView.setText(String.valueOf(this.activity.score));
  }
}
