/*
 * Runs a slot-machine style lottery screen. onCreate loads three sounds, wires the title bar,
 * reads the display metrics, starts LotteryLoadTask and then builds the LotteryView, the
 * LightRingView and the score overlay inside the tiger frame. fetchLotteryList and drawAward call
 * the lottery endpoints and store score, remainders, lotteryCount and errorCode in shared fields.
 * startDraw, hasEnoughMili and handleErrorCode later read those fields. startDraw checks them
 * before posting the LotteryView runnable and starting LotteryResultTask. showAwardResult turns an
 * award object, or null, into either an AwardDialog or a reel state, and onDestroy recycles the
 * view's bitmaps and releases the SoundPool.
 */
package com.xiaomi.channel.mili;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends Activity implements View.OnClickListener {
	static int sRequestCounter = 0;
	/**
	 * Maps TYPE_SCORE, TYPE_MILI and TYPE_COUPON to the SoundPool sample ids loaded in onCreate;
	 * startDraw unboxes two of these entries, so it must not run before onCreate has filled the
	 * map.
	 */
	final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	AlertDialog.Builder rulesDialogBuilder = null;
	private AwardDialog awardDialog = null;
	private static final float DIALOG_WIDTH_DP = 185;
	ProgressDialog progressDialog = null;
	TextView titleView;
	TextView subtitleView;
	TextView getMiliButton;
	LinearLayout scoreLayout;
	TextView scoreView;
	TextView allScoreView;
	ImageView rightButton;
	private static int sBaseCode = 1111;
	Long lotteryId;
	int resultCode = -1;
	int errorCode = 0;
	/**
	 * Subtracted from score in hasEnoughMili; with both at 0 the check still passes.
	 */
	int usedScore = 0;
	int score = 0;
	int showTimes;
	float backgroundHeight;
	String nextLotteryTime;
	String nextLotteryText = "";
	String drawMessage = "";
	String rawMessage;
	long startTime = 0;
	long endTime = 0;
	long lotteryCount = 0;
	JSONObject lotteryJson;
	Context context = null;
	DisplayMetrics displayMetrics;
	View textAreaView;
	Handler uiHandler;
	/**
	 * startDraw refuses to spin while this is false and shows nextLotteryTime instead.
	 */
	boolean hasRemainingDraws = false;
	private LightRingView handlerView;

	private static final int STATE_IDLE = 0;

	private static final int STATE_SPINNING = 1;

	private static final int STATE_STOPPING = 2;

	private static final int STATE_WON = 3;

	private static final int STATE_LOST = 4;

	private static final int STATE_ERROR = 5;

	private static final int TYPE_SCORE = 1;

	private static final int TYPE_MILI = 2;

	private static final int TYPE_COUPON = 3;

	private BuddyEntryDetail buddyDetail;
	private boolean sinaWeiboEnabled = false;

	LotteryView tigerView;
	private static final int MAX_SPINS = 6;
	/**
	 * Reference screen width: getRelativeX divides by this, so every REF_ value is a pixel size on
	 * a 720-pixel-wide layout.
	 */
	private static final float REF_WIDTH_A = 720;
	private static final float REF_HEIGHT_A = 29;
	private static final float REF_MARGIN_A = 20;
	private static final float REF_WIDTH_B = 720;
	private static final float REF_STROKE_WIDTH = 3;
	private static final float REF_ITEM_SIZE_A = 167;
	private static final float REF_ITEM_SIZE_B = 167;
	private static final float REF_OFFSET_A = 250;
	private static final float REF_OFFSET_B = 150;
	private static final float REF_TOP_A = 480;
	private static final float REF_SCORE_WIDTH = 185;
	private static final float REF_SCORE_MARGIN = 15;
	private static final float REF_SCORE_TEXT_WIDTH = 150;
	public static int sStatusCode = 1000;
	SoundPool soundPool;
	boolean canDraw = true;
	/**
	 * Draws left for the user as reported by the server; startDraw treats zero or less as the
	 * daily limit being reached.
	 */
	int remainders = 0;
	boolean isDrawing = false;
	private FrameLayout tigerContainer;
	/**
	 * Splits the usable width into 14 equal square cells, for example 700 pixels left after both
	 * paddings gives 50 by 50; displayMetrics must already be set.
	 */
	final FloatPoint createItemSize() {
		float f = (displayMetrics.widthPixels - LightRingView.PADDING * 2)
				/ 14.0F;
		return new FloatPoint(f, f);
	}

	final float getSpacingFactor() {
		return 24.827587F;
	}

	final float getRatio36() {
		return 36;
	}

	/**
	 * Only warns: the dialog's button runs ExitLotteryListener, and onCreate goes on loading
	 * either way.
	 */
	private void checkNetwork() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			AlertDialog.Builder noNetworkDialogBuilder = new AlertDialog.Builder(
					this);
			noNetworkDialogBuilder
					.setMessage(R.string.mili_lottery_dialog_network_message);
			noNetworkDialogBuilder.setPositiveButton(
					getString(R.string.ok_button),
					new ExitLotteryListener(this));
			noNetworkDialogBuilder.show();
		}
		return;
	}

	private void initViews() {
		// A missing setting reads as -1 and is stored as 0, so later reads never see -1 again.
		showTimes = MLPreferenceUtils.getSettingInt(context, "New_Lottery_Game_Show_Times", -1);
		if (-1 == showTimes) {
			showTimes = 0;
			MLPreferenceUtils.putInt2(context, "New_Lottery_Game_Show_Times", 0);
		}
		handlerView = new LightRingView(this, uiHandler);
		tigerView = new LotteryView(this, this);
		tigerContainer = (FrameLayout) findViewById(R.id.tiger);
		tigerContainer.setMinimumHeight(0);
		tigerContainer.setMinimumWidth(0);
		// Children of a FrameLayout are drawn in insertion order, so the light ring paints over
		// the reels and the score text paints over both.
		tigerContainer.addView(tigerView);// 添加老虎机
		tigerContainer.addView(handlerView);// 添加光环
		tigerContainer.addView(createScoreLayout());// 添加文案
		// Stays hidden until showGetMiliState makes it visible.
		scoreLayout.setVisibility(View.GONE);
	}

	private LinearLayout createScoreLayout() {
		LayoutInflater factory = this.getLayoutInflater();
		scoreLayout = (LinearLayout) factory.inflate(R.layout.mili_text_show_layout, null);
		scoreView = (TextView) scoreLayout.findViewById(R.id.mili_score_id);
		allScoreView = (TextView) scoreLayout.findViewById(R.id.mili_allscore_id);
		// Top padding is 480 reference pixels minus backgroundHeight, scaled by getRelativeX and
		// then divided by density.
		float left = getRelativeX(480f - backgroundHeight);
		scoreLayout.setPadding(0, (int)(left / displayMetrics.density), 0, 0);
		LinearLayout.LayoutParams scoreParams = (LinearLayout.LayoutParams) scoreView.getLayoutParams();
		float marginLeft=getRelativeX(REF_SCORE_WIDTH);
		float marginRight=getRelativeX(REF_SCORE_MARGIN);
		// Each getRelativeX result is divided by density again, so the net margin is origin ×
		// widthPixels / 720; for example 185 on a 1080-pixel screen at density 3 gives 832.5 / 3 =
		// 277 pixels.
		scoreParams.setMargins((int)(marginLeft / displayMetrics.density), 0, (int)(marginRight / displayMetrics.density), 0);
		float scoreTextWidth = getRelativeX(REF_SCORE_TEXT_WIDTH);
		float scroreWidth = getRelativeX(REF_SCORE_WIDTH);
		scoreParams.width = (int)(scoreTextWidth / displayMetrics.density);
		scoreView.setLayoutParams(scoreParams);
		LinearLayout.LayoutParams allScoreParams = (LinearLayout.LayoutParams) allScoreView.getLayoutParams();
		allScoreParams.width = (int)(scroreWidth / displayMetrics.density);
		allScoreView.setLayoutParams(allScoreParams);
		return scoreLayout;
	}
	
	/**
	 * Scales a 720-wide reference length to this screen and multiplies it by density: 150 on a
	 * 1080-pixel, density-2 screen gives 150 × 1080 × 2 / 720 = 450; callers divide by density to
	 * undo the extra factor.
	 */
	float getRelativeX(float origin) {
		return (origin * displayMetrics.widthPixels * displayMetrics.density / REF_WIDTH_A);
	}

	final void showRules() {
		// Does nothing if no builder has been assigned.
		if (rulesDialogBuilder != null) {
			rulesDialogBuilder.show();
		}
	}

	final void showGetMiliState() {
		// Makes the text area clickable so that onClick can open MyMiliListActivity.
		textAreaView.setClickable(true);
		textAreaView.setEnabled(true);
		textAreaView.setVisibility(View.VISIBLE);
		tigerView.setCenterIndex(4);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(R.string.mili_lottery_get_mili);
		getMiliButton.setVisibility(View.GONE);
		tigerView.setEnabled(false);
		scoreLayout.setVisibility(View.VISIBLE);
	}

	final boolean hasEnoughMili() {
		// True when score is at least usedScore, for example 5 and 5 gives true, 4 and 5 gives
		// false.
		return score - usedScore >= 0;
	}

	final void handleErrorCode() {
		// Code 100 skips all handling, including stopping the spin.
		if (100 != errorCode) {
			// The reels stop before any message appears; a code that matches no branch below only
			// stops the reels.
			tigerView.stopSpin();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(R.string.mili_lottery_dialog_title);
			if (88001 == errorCode) {
				Toast.makeText(context,
						R.string.mili_lottery_err_economydbfai,
						Toast.LENGTH_SHORT).show();
			} else if (88002 == errorCode) {
				Toast.makeText(context,
						R.string.mili_lottery_err_lotterynotfound,
						Toast.LENGTH_SHORT).show();
			} else if (88003 == errorCode) {
				Toast.makeText(context,
						R.string.mili_lottery_err_awardnotfound,
						Toast.LENGTH_SHORT).show();
			} else if (88004 == errorCode) {
				Toast.makeText(context,
						R.string.mili_lottery_err_userawardnotfound,
						Toast.LENGTH_SHORT).show();
			} else if (88005 == errorCode) {
				alertDialogBuilder
						.setMessage(R.string.mili_lottery_dialog_before_time);
				alertDialogBuilder.setPositiveButton(
						R.string.mili_lottery_dialog_i_know_btn, null);
				alertDialogBuilder.show();
			} else if (88006 == errorCode) {
				alertDialogBuilder
						.setMessage(R.string.mili_lottery_dialog_after_time);
				alertDialogBuilder.setPositiveButton(
						R.string.mili_lottery_dialog_i_know_btn, null);
				alertDialogBuilder.show();
			} else if (88007 == errorCode) {
				showGetMiliState();
			} else if (88008 == errorCode) {
				tigerView.setCenterIndex(3);
				subtitleView.setVisibility(View.GONE);
				getMiliButton.setVisibility(View.GONE);
				alertDialogBuilder
						.setMessage(R.string.mili_lottery_err_lotteryexceedquota);
				alertDialogBuilder.setPositiveButton(
						R.string.mili_lottery_dialog_i_know_btn, null);
				alertDialogBuilder.show();
			}
		}
	}

	/**
	 * Both dates must be in yyyy-MM-dd form; they are reformatted with the localized date pattern
	 * and then joined with the two HH:mm times through the mili_lottery_date_time format string.
	 */
	public String formatDateRange(String newStartDate, String newEndDate,
			Long newStartTime, Long newEndTime) {
		// formatDuration unboxes its argument, so both times must be non-null.
		String startTime = formatDuration(newStartTime);
		String endTime = formatDuration(newEndTime);
		String srcPattern = "yyyy-MM-dd";
		SimpleDateFormat srcFmt = new SimpleDateFormat(srcPattern);
		String pattern = context.getResources().getString(
				R.string.mili_lottery_award_format_date);
		SimpleDateFormat dstFmt = new SimpleDateFormat(pattern);
		String date = null;
		try {
			Date dstStartDate = srcFmt.parse(newStartDate);
			Date dstEndDate = srcFmt.parse(newEndDate);
			String realStartDate = dstFmt.format(dstStartDate);
			String realEndDate = dstFmt.format(dstEndDate);
			pattern = context.getResources().getString(
					R.string.mili_lottery_date_time);
			Object[] args = new Object[] { realStartDate, realEndDate,
					startTime, endTime };
			date = String.format(pattern, args);
		} catch (ParseException pe) {
			MyLog.logException(pe);
			// An unparseable date yields null instead of a partial string.
			return null;
		}
		return date;
	}

	/**
	 * Sends a GET request with the user's JID node as uuid and appid 1. Only when the response
	 * code is 0 does it update resultCode, nextLotteryTime, remainders, score and lotteryCount and
	 * return the lotterys array. Otherwise, or on any network or JSON failure, which is logged, it
	 * returns null and leaves those fields unchanged.
	 */
	public JSONArray fetchLotteryList() {
		JSONArray activityArray = null;
		String localBareJidStr = XiaoMiJID.getBareJidFor(this.context);
		String nameStr = JIDUtils.getNode(localBareJidStr);
		String requestUrlStr = String.format(NetworkEndpoints.lotteryUrl, nameStr);
		String appId = "1";
		
		
		List pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("uuid", nameStr));
		pairs.add(new BasicNameValuePair("appid", appId));
		try {
			String str = HttpRequestHelper.getWithParamsAndContext(
					Uri.parse(requestUrlStr), pairs, this.context);
			if ((!TextUtils.isEmpty(str))) {
				JSONObject summaryJObj = new JSONObject(str);
				// getInt throws JSONException when code is absent, which the catch below turns
				// into a null result.
				int resultCode = summaryJObj.getInt("code");
				if (0 == resultCode) {
					this.resultCode = summaryJObj.optInt("code");
					JSONObject dataJObj = summaryJObj.getJSONObject("data");
					nextLotteryTime = dataJObj.optString("nextLottery");
					remainders = dataJObj.optInt("remainders");
					score = dataJObj.optInt("score");
					lotteryCount = dataJObj.optLong("lotteryCount");
					activityArray = dataJObj.optJSONArray("lotterys");
				}
			}
		} catch (MalformedURLException e) {
			MyLog.logError("LotteryActivity.getLotteryFromServer()",e);
		} catch (IOException e) {
			MyLog.logError("LotteryActivity.getLotteryFromServer()",e);
		} catch (JSONException e) {
			MyLog.logError("LotteryActivity.getLotteryFromServer()",e);
		}
		
		return activityArray;
	}

	/**
	 * POSTs the lottery id for the current user. An empty description marks success: score,
	 * lotteryCount and remainders are refreshed and the award object is returned, which may be
	 * null if absent. Any other description stores the response code in errorCode, or -1 if there
	 * is none, and returns null. An empty response or an exception leaves errorCode as it was and
	 * returns null.
	 */
	public JSONObject drawAward(Long activityId) {
		JSONObject jObject = null;
		String localBareJidStr = XiaoMiJID.getBareJidFor(this.context);
		String nameStr = JIDUtils.getNode(localBareJidStr);
		String requestUrlStr = String.format(NetworkEndpoints.lotteryDrawUrl, nameStr);
		String appId = "1";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uuid", nameStr));
		pairs.add(new BasicNameValuePair("appid", appId));
		pairs.add(new BasicNameValuePair("lotteryId", Long.toString(activityId)));
		try {
			String str = HttpRequestHelper.postWithApiHosts(this.context,
					requestUrlStr, pairs);
			if ((!TextUtils.isEmpty(str))) {
				JSONObject summaryJObj = new JSONObject(str);
				if ("".equalsIgnoreCase((summaryJObj.getString("description")))) {
					JSONObject dataJObj = summaryJObj.getJSONObject("data");
					// A missing score counts as 0, which can make hasEnoughMili fail on the next
					// draw.
					score = dataJObj.optInt("score", 0);
					lotteryCount = dataJObj.optLong("lotteryCount");
					remainders=dataJObj.optInt("remainders");
					jObject = dataJObj.optJSONObject("award");
				} else {
					errorCode = summaryJObj.optInt("code", -1);
				}
			}
		} catch (MalformedURLException e) {
			MyLog.logError("LotteryActivity.drawAwardFromServer", e);
		} catch (IOException e) {
			MyLog.logError("LotteryActivity.drawAwardFromServer", e);
		} catch (JSONException e) {
			MyLog.logError("LotteryActivity.drawAwardFromServer", e);

		}
		return jObject;
	}

	public void recycleBitmap(Bitmap bitmap) {
		// A null or already recycled bitmap is skipped, so onDestroy can pass every bitmap field
		// without checks.
		if ((bitmap == null) || (bitmap.isRecycled()))
			return;
		bitmap.recycle();
	}

	public void showAwardResult(JSONObject json) {
		// With no award the text and buttons are hidden, the reels show center index 2, and
		// PlayWinSoundRunnable runs 500 ms later.
		if (null == json) {
			textAreaView.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.GONE);
			subtitleView.setVisibility(View.GONE);
			getMiliButton.setVisibility(View.GONE);
			tigerView.setCenterIndex(2);
			uiHandler.postDelayed(new PlayWinSoundRunnable(this), 500L);
		} else {
			// An award opens an AwardDialog with LotteryTextUpdater as callback and the current
			// Weibo binding flag; PlayTickSoundRunnable runs 500 ms later.
			this.awardDialog = new AwardDialog(this, R.style.Theme_EmptyDialog,
					json, new LotteryTextUpdater(this), sinaWeiboEnabled);
			this.awardDialog.show();
			uiHandler.postDelayed(new PlayTickSoundRunnable(this), 500L);
		}
	}

	/**
	 * Turns milliseconds into zero-padded hours and minutes; hours do not wrap at 24. For example
	 * 5,400,000 gives 5400 s, hour 1 and minute 30, so "01:30", and 90,000,000 gives "25:00".
	 */
	public String formatDuration(Long time) {
		Long secondTime = time / 1000L;
		Long hour = secondTime / 3600L;
		Long minutes = secondTime % 3600L / 60L;
		StringBuilder builder = new StringBuilder();
		if (hour < 10) {
			builder.append("0" + hour);
		} else {
			builder.append("" + hour);
		}
		builder.append(":");
		if (minutes < 10) {
			builder.append("0" + minutes);
		} else {
			builder.append("" + minutes);
		}
		return builder.toString();
	}

	public void startDraw() {
		// The early return needs both flags in the drawing state; either one alone lets the checks
		// below run.
		if (isDrawing == true && canDraw == false)
			return;
		// The checks run in a fixed order, so a missing network hides every other reason, and no
		// remaining draws hides both the daily limit and the mili balance.
		if (!CommonUtils.isNetworkAvailable(this)) {
			showResourceDialog(R.string.mili_lottery_dialog_title,
					R.string.try_acessnet,
					R.string.mili_lottery_dialog_i_know_btn);
		} else if (!hasRemainingDraws) {
			showTextDialog(R.string.mili_lottery_dialog_title, nextLotteryTime,
					R.string.mili_lottery_dialog_i_know_btn);
		} else if (remainders <= 0) {
			textAreaView.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.GONE);
			subtitleView.setVisibility(View.GONE);
			getMiliButton.setVisibility(View.GONE);
			tigerView.setCenterIndex(3);
			showResourceDialog(R.string.mili_lottery_dialog_title,
					R.string.reach_today_award_limit,
					R.string.mili_lottery_dialog_i_know_btn);
		} else if (!hasEnoughMili()) {
			showGetMiliState();
			showResourceDialog(
					R.string.mili_lottery_dialog_title,
					R.string.no_enough_mili,
					R.string.mili_lottery_dialog_i_know_btn);
		} else {
			// The LotteryView is itself a Runnable, so posting it starts the spin on the UI thread
			// before the server answers.
			uiHandler.post(tigerView);
			// Both flags are set before the task starts, so a second tap while the request runs
			// returns at once.
			isDrawing = true;
			canDraw = false;
			// Stops the streams for the two result sounds so they don't overlap a new spin; the
			// values passed are the sample ids from soundIds.
			soundPool.stop(soundIds.get(TYPE_COUPON).intValue());
			soundPool.stop(soundIds.get(TYPE_MILI).intValue());
			AsyncTaskUtils.executeTask(new LotteryResultTask(this),
					new Void[0]);
		}
	}

	void showResourceDialog(int title, int message, int buttonText) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so only the button, handled by IgnoreDialogListener, closes it.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(
				buttonText,
				new IgnoreDialogListener(this));
		alertDialogBuilder.show();
	}

	/**
	 * Same dialog as showResourceDialog but with a plain String message and CancelDialogListener,
	 * used for the server's next-lottery text.
	 */
	private void showTextDialog(int title, String message, int buttonText) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(
				buttonText,
				new CancelDialogListener(this));
		alertDialogBuilder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. In that case the award is shared through ShareCardWeiboTask,
		// the dialog is dismissed and the award list opens, so awardDialog must be non-null here.
		if (resultCode == -1) {
			MiliaoStatistic.recordAction(this.context, 3003);
			new ShareCardWeiboTask(this, awardDialog.getAwardIcon(),
					awardDialog.getShareText()).execute(new Void[0]);
			awardDialog.dismiss();
			MiliaoStatistic.recordAction(this.context, 3004);
			startActivity(new Intent(this, MyAwardListActivity.class));
		}
		// The total score label is refreshed after any result, successful or not.
		allScoreView.setText(String.valueOf(score));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.titlebar_left_btn) {
			finish();
		} else if (viewId == R.id.titlebar_right_btn) {
			MiliaoStatistic.recordAction(this.context, 2333);
			startActivity(new Intent(this, MyAwardListActivity.class));
			// The spin is stopped after the award list is started, so it does not keep running
			// behind that screen.
			tigerView.stopSpin();
		} else if (viewId == R.id.text_area) {
			MiliaoStatistic.recordAction(this.context, 2334);
			startActivity(new Intent(this, MyMiliListActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mili_lottery_layout);
		this.context = this;
		// Three streams at a time on stream type 3, AudioManager.STREAM_MUSIC.
		this.soundPool = new SoundPool(3, 3, 100);
		this.soundIds.put(Integer.valueOf(TYPE_SCORE), Integer
				.valueOf(this.soundPool.load(this.context, R.raw.dudu, 1)));
		this.soundIds.put(Integer.valueOf(TYPE_MILI), Integer
				.valueOf(this.soundPool.load(this.context, R.raw.get_award, 1)));
		this.soundIds
				.put(Integer.valueOf(TYPE_COUPON),
						Integer.valueOf(this.soundPool.load(this.context,
								R.raw.no_award, 1)));
		this.subtitleView = ((TextView) findViewById(R.id.lottery_subtitle));
		this.getMiliButton = ((TextView) findViewById(R.id.get_mili_btn_lottery));
		this.textAreaView = findViewById(R.id.text_area);
		this.textAreaView.setVisibility(View.GONE);
		this.textAreaView.setOnClickListener(this);

		this.titleView = ((TextView) findViewById(R.id.titlebar_title));
		this.titleView.setText(getString(R.string.lottery_number,
				new Object[] { Long.valueOf(this.lotteryCount) }));
		findViewById(R.id.titlebar_left_btn).setOnClickListener(this);
		this.rightButton = ((ImageView) findViewById(R.id.titlebar_right_btn));

		this.rightButton.setOnClickListener(this);
		View bgLayout = findViewById(R.id.background_linear_layout);
		// Read here, before initViews, because createScoreLayout uses it to compute the overlay's
		// top padding.
		this.backgroundHeight = bgLayout.getHeight();
		// The metrics and uiHandler must exist before initViews, because the item sizes and
		// getRelativeX use displayMetrics and LightRingView receives the handler.
		this.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(this.displayMetrics);
		this.uiHandler = new Handler();
		checkNetwork();
		// The load task is started before the views are built.
		AsyncTaskUtils.executeTask(new LotteryLoadTask(this),
				new Void[0]);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one that onOptionsItemSelected answers with showRules.
		menu.add(0, 0, 0, R.string.mili_lottery_detail);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The bitmaps belong to the LotteryView; recycling them after super.onDestroy is only
		// sound because tigerView is dropped right after and never drawn again.
		super.onDestroy();
		recycleBitmap(this.tigerView.centerImage0);
		recycleBitmap(this.tigerView.centerImage1);
		recycleBitmap(this.tigerView.centerImage2);
		recycleBitmap(this.tigerView.centerImage3);
		recycleBitmap(this.tigerView.centerImage4);
		recycleBitmap(this.tigerView.centerImage5);
		recycleBitmap(this.tigerView.backgroundBitmap);
		recycleBitmap(this.tigerView.selectBitmap);
		recycleBitmap(this.tigerView.buttonPressedBitmap);
		recycleBitmap(this.tigerView.tuziBitmap);
		recycleBitmap(this.tigerView.buttonBitmap);
		recycleBitmap(this.tigerView.cachedBitmap);
		// Pending spin and ring runnables are removed so the handler does not call into the
		// destroyed views.
		uiHandler.removeCallbacks(tigerView);
		uiHandler.removeCallbacks(handlerView);
		tigerView = null;
		tigerContainer = null;
		rulesDialogBuilder = null;
		rightButton = null;
		if (this.soundPool != null)
			this.soundPool.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every item returns true, but only id 0 does anything.
		if (menuItem.getItemId() == 0) {
			MiliaoStatistic.recordAction(this.context, 2331);
			showRules();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so a Weibo binding made elsewhere applies to the next
		// AwardDialog.
		this.buddyDetail = WifiMessage$Buddy
				.getOwnerDetailFromContext(this);
		this.sinaWeiboEnabled = this.buddyDetail.entry.getExternalIdSettings()
				.isBound("SINA_WEIBO");
	}
	
}
