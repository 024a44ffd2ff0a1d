/*
 * Loads the user's awards off the main thread and fills the list in MyAwardListActivity. It sets
 * the activity's loading flag and shows the footer spinner before the download. On completion or
 * cancellation it hides the spinner and clears the flag, so refresh clicks are ignored while a
 * load runs. The adapter both downloads the rows and stores them.
 */
package com.xiaomi.channel.mili;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

import org.json.JSONArray;

class AwardListLoadTask extends AsyncTask<Void, Integer, JSONArray> {

  final MyAwardListActivity activity;

  final Boolean refresh;

  AwardListLoadTask(final MyAwardListActivity activity, final Boolean refresh) {
    this.activity = activity;
    this.refresh = refresh;
  }

  @Override
  protected void onPreExecute() {
    this.activity.loading = true;
    // A refresh starts from an empty list with hasMore false.
    if (this.refresh) {
      this.activity.adapter.hasMore = false;
      this.activity.adapter.awardList = new ArrayList<>();
    }
    final View progressBar = this.activity.footerView
        .findViewById(R.id.award_progress_bar_refresh);
    final View refreshBtn = this.activity.footerView.findViewById(R.id.award_title);
    progressBar.setVisibility(View.VISIBLE);
    refreshBtn.setVisibility(View.GONE);
  }

  @Override
  protected JSONArray doInBackground(final Void... param) {
    return this.loadAwards(param);
  }

  @Override
  protected void onPostExecute(final JSONArray result) {
    this.showAwards(result);
  }

  @Override
  protected void onCancelled() {
    final View progressBar = this.activity.footerView
        .findViewById(R.id.award_progress_bar_refresh);
    final View refreshBtn = this.activity.footerView.findViewById(R.id.award_title);
    progressBar.setVisibility(View.GONE);
    refreshBtn.setVisibility(View.VISIBLE);
    this.activity.loading = false;
  }

  /**
   * Runs on the background thread; showAwards treats a null result apart from an empty array.
   */
  protected JSONArray loadAwards(final Void... param) {
    return this.activity.adapter.downloadMyAwardList();
  }

  protected void showAwards(final JSONArray result) {
    final ListView listview = (ListView) this.activity
        .findViewById(R.id.awards_list);
    final View no_award = this.activity.findViewById(R.id.no_awards);
    if (null != result) {
      // Rows are appended to the adapter; a page shorter than 20 rows is taken as the last, so the
      // footer is removed.
      if (result.length() > 0) {
        listview.setVisibility(View.VISIBLE);
        no_award.setVisibility(View.GONE);
        this.activity.adapter.addAwards(result);
        this.activity.adapter.notifyDataSetChanged();
        if (result.length() < 20) {
          this.activity.awardsList
              .removeFooterView(this.activity.footerView);
        }
      } else {
        listview.setVisibility(View.GONE);
        no_award.setVisibility(View.VISIBLE);
        this.activity.footerView.findViewById(R.id.award_inner_item)
            .setVisibility(View.GONE);
      }
    } else if (0 == this.activity.currentPage) {
      Toast.makeText(this.activity, R.string.mili_lottery_no_award,
          Toast.LENGTH_SHORT).show();
      this.activity.awardsList.removeFooterView(this.activity.footerView);
    } else if (-1 == this.activity.currentPage) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
        builder.setTitle(R.string.mili_lottery_dialog_title);
        builder.setMessage(R.string.mili_lottery_dialog_network_message);
        builder.setPositiveButton(R.string.mili_lottery_dialog_network_set, new WirelessSettingsListener(this));
        builder.setNegativeButton(R.string.location_setting_cancel, new RetryLotteryListener(this));
        builder.create().show();
    }
    final View progressBar = this.activity.footerView
        .findViewById(R.id.award_progress_bar_refresh);
    final View refreshBtn = this.activity.footerView.findViewById(R.id.award_title);
    progressBar.setVisibility(View.GONE);
    refreshBtn.setVisibility(View.VISIBLE);
    this.activity.loading = false;
    // After any outcome the footer stays only while the adapter reports more rows; otherwise it is
    // removed and hidden.
    if (this.activity.adapter.hasMore) {
      this.activity.footerView.setVisibility(View.VISIBLE);
    } else {
      this.activity.awardsList.removeFooterView(this.activity.footerView);
      this.activity.footerView.setVisibility(View.GONE);
    }
  }
}
