package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.util.MLCommonUtils;

public class IntroductionActivity$InitAccountTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
  final IntroductionActivity activity;

  public IntroductionActivity$InitAccountTask(IntroductionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected Result doInBackground(Params... params)
  {
    if (ChannelLauncherActivity.registerContainer.account == null)
      throw new IllegalStateException("the account is not initialized properly.");
    MLCommonUtils.clearAllUserData(this.activity);
    ChannelLauncherActivity.registerContainer.saveToPreferences(this.activity);
    this.activity.initialize();
    return null;
  }

  @Override
  protected void onPostExecute(Result result)
  {
    this.activity.accountInitialized = true;
    MyLog.verbose(PerfTestData.getTiming("LogTag_PerfCase_Login_Total_E2E"));
    if (this.activity.loadingView.getVisibility() == 0)
      this.activity.finish();
  }

  @Override
  protected void onPreExecute()
  {
    PerfTestData.recordTiming("LogTag_PerfCase_Login_Total_E2E");
  }
}
