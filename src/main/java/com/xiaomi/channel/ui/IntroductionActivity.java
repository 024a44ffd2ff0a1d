/*
 * Shows a first-run screen with preference checkboxes and, on a background task, sets up the newly
 * signed-in account. InitAccountTask clears existing user data, saves the registration container
 * and then runs initialize. initialize uploads local contacts, syncs contacts from the server and
 * queues a warm-up job, posting progress text to the UI thread along the way. The task starts
 * right away only when contact upload is not offered. When it finishes, it marks the account
 * initialized and closes the activity if the loading view is already showing.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.HorizontalPagingControl;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.sync.ContactUploader;
import com.xiaomi.channel_mface.R;
import android.os.AsyncTask;
import com.xiaomi.channel.util.MLCommonUtils;

public class IntroductionActivity extends Activity {
	public static final int REQUEST_CODE_BASE = CommonApplication.nextId();
	public static final String EXTRA_UPGRADE = "extra_upgrade";

	View loadingView;
	HorizontalPagingControl pagingControl;
	View userPrefView;
	/**
	 * Set by InitAccountTask.onPostExecute on the UI thread once setup has finished.
	 */
	boolean accountInitialized = false;
	boolean createShortcutEnabled = false;
	boolean uploadContactEnabled = false;

	/**
	 * Runs on the background thread from InitAccountTask, so text changes go through
	 * updateProgress; each step logs its elapsed milliseconds.
	 */
	final void initialize() {
		MyLog.info("IntroductionActivity.initialize: begin to initialize");

		//
		// Upload contacts information to the server
		//
		long current = System.currentTimeMillis();
		updateProgress("1%");
		ContactUploader.uploadAllContacts(this);
		long current2 = System.currentTimeMillis();
		MyLog.info("IntroductionActivity.initialize: ContactInfoUploader.uploadContacts() "
		        + String.valueOf(current2 - current) + "ms");

		//
		// Sync contacts from the server
		//
		updateProgress("10%");
		PerfTestData.recordTiming("LogTag_PerfCase_Login_GetFriendList_E2E");
		BuddySyncer.syncAllContacts(this, new ContactSyncCallback(this), false, true);
		MyLog.verbose(PerfTestData.getTiming("LogTag_PerfCase_Login_GetFriendList_E2E"));
		current = System.currentTimeMillis();
		MyLog.info("IntroductionActivity.initialize: MLBuddyDownloader.syncContacts() "
		        + String.valueOf(current - current2) + "ms");

		// The warm-up work runs on the application executor, so initialize returns without waiting
		// for it.
		ChannelApplication.execute(new IntroductionWarmupRunnable(this));
	}

	
	private void setupLoadingView() {
		loadingView = findViewById(R.id.introduction_loading);
		// Sized to the full display so the loading screen covers everything when shown.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		        getWindowManager().getDefaultDisplay().getWidth(), getWindowManager()
		                .getDefaultDisplay().getHeight());
		loadingView.setLayoutParams(params);

		ImageView upperBg = (ImageView) loadingView.findViewById(R.id.upper_bg);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
		        R.drawable.newhand_006);

		upperBg.setImageBitmap(bitmap);
		// Keeps the bitmap's aspect ratio at screen width, multiplying before dividing to limit
		// integer truncation; a 720x400 image on a 1080-wide screen gets height 400*1080/720 =
		// 600.
		params = new FrameLayout.LayoutParams(
		        getWindowManager().getDefaultDisplay().getWidth(), bitmap
		                .getHeight()
		                * getWindowManager().getDefaultDisplay().getWidth()
		                / bitmap.getWidth());
		upperBg.setLayoutParams(params);

		// Starts hidden; onPostExecute finishes the activity only if it has been made visible by
		// then.
		loadingView.setVisibility(View.GONE);
	}

	
	protected void updateProgress(String progress) {
		// Can be called from the background thread because the text change is posted to the UI
		// thread.
		runOnUiThread(new SetLoadingTextRunnable(this, progress));
	}

	private void setupPager() {
		pagingControl = ((HorizontalPagingControl) findViewById(R.id.hor_slip_cmp));
		pagingControl.setIndicatorResources(R.drawable.newhand_icon_02,
		        R.drawable.newhand_icon_01);
		pagingControl.setAdapter(new IntroductionPagerAdapter(this, this, 1, 1));

		ViewGroup.LayoutParams params = pagingControl.getLayoutParams();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		params.height = getWindowManager().getDefaultDisplay().getHeight();
		pagingControl.setLayoutParams(params);
	}

	private void setupUserPrefs() {
		userPrefView = findViewById(R.id.introduction_user_pref);
		CheckBox checkUpload = (CheckBox) userPrefView.findViewById(R.id.upload_contact);

		CheckBox createShortcut = (CheckBox) userPrefView.findViewById(R.id.create_shortcut);

		// Each option row is hidden when it does not apply: the shortcut when one already exists,
		// and upload unless the registration pattern allows it.
		if (!createShortcutEnabled) {
			userPrefView.findViewById(R.id.create_shortcut_item).setVisibility(View.GONE);
		}

		if (!uploadContactEnabled) {
			userPrefView.findViewById(R.id.upload_contact_item).setVisibility(View.GONE);
		}

		View enter = userPrefView.findViewById(R.id.introduction_enter);

		// The listener receives both checkboxes so it can read their states when the user enters.
		enter.setOnClickListener(new IntroductionClickListener(this, checkUpload, createShortcut));
	}

	protected boolean isTallScreen() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float width = metric.widthPixels;
		float height = metric.heightPixels;
		// A 480x800 display gives 0.6 and false; a 600x800 display gives 0.75 and true.
		float ratio = width / height;
		boolean isTall = ratio > 0.67f;
		return isTall;
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the exit animation with a fade and uses no enter animation.
		overridePendingTransition(0, R.anim.fade_introduction);
	}

	@Override
	public void onBackPressed() {
		// pass back press to page control
		if (pagingControl.getVisibility() == View.VISIBLE) {
			pagingControl.previousPage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduction_activity);

		// The shortcut option is offered only when no shortcut has been created before.
		createShortcutEnabled = (!CommonUtils.isShortcutCreated(this));

		if (ChannelLauncherActivity.registerContainer != null) {
			int t = ChannelLauncherActivity.registerContainer.pattern;
			// Only these two pattern values enable contact upload; any other value, or a null
			// container, leaves it false.
			uploadContactEnabled = t == 262 || t == 257;
		}

		setupPager();
		setupUserPrefs();
		setupLoadingView();

		// Preferences are shown first; the pager is invisible but still takes its layout space.
		userPrefView.setVisibility(View.VISIBLE);
		pagingControl.setVisibility(View.INVISIBLE);

		if (!uploadContactEnabled) {
			// When upload is offered, the task is not started here.
			new InitAccountTask<Void, Void, Void>(this).execute();
		}
		updateProgress("1%");
	}

	public static class InitAccountTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
	{
	  final IntroductionActivity activity;

	  public InitAccountTask(IntroductionActivity activity)
	  {
	    this.activity = activity;
	  }

	  @Override
	  protected Result doInBackground(Params... params)
	  {
	    // Stops initialization from running without an account; the exception is thrown on the
	    // background thread.
	    if (ChannelLauncherActivity.registerContainer.account == null)
	      throw new IllegalStateException("the account is not initialized properly.");
	    // Data is cleared before the container is saved, so the freshly saved registration is not
	    // wiped.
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
	    // 0 is View.VISIBLE; if the loading screen is up, the activity closes as soon as setup
	    // ends.
	    if (this.activity.loadingView.getVisibility() == 0)
	      this.activity.finish();
	  }

	  @Override
	  protected void onPreExecute()
	  {
	    PerfTestData.recordTiming("LogTag_PerfCase_Login_Total_E2E");
	  }
	}
}
