/*
 * Plays the shared frames as a looping preview and lets the user change the speed, pick a frame
 * and toggle playback. It also launches encoding or frame management. A playback Runnable is
 * posted on a Handler with frameDelay and is removed whenever the screen pauses or is destroyed.
 * On entry every current frame counts as committed, and leaving with more frames than committed
 * asks for confirmation first. A RESULT_OK from the activity started with request code 0 is passed
 * on, and this screen then closes.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

public class GIFPreviewActivity extends Activity {
	Context context;
	ImageView previewImage;
	private SeekBar speedSeekBar;
	ImageButton actionButton;
	private Gallery gallery;
	TextView countText;
	LinearLayout thumbLayout;
	GIFPreviewGalleryAdapter galleryAdapter;
	final Handler handler = new Handler();
	int currentFrame = 0;
	final GIFDataModel dataModel = GIFDataModel.getInstance();
	boolean playing = true;
	private final Runnable playbackTask = new GIFPreviewAnimationRunnable(this);

	/**
	 * Scales by screen density and truncates toward zero; at density 2.0, 10 dp gives 20 px.
	 */
	final int dpToPx(final int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void initViews() {
		previewImage = (ImageView) findViewById(R.id.preview_image);
		speedSeekBar = (SeekBar) findViewById(R.id.speed_seekbar);
		// Maps delay to slider position by integer division: 500 ms gives 55, 1000 ms gives 0 and
		// 100 ms gives 100.
		speedSeekBar.setProgress((1000 - dataModel.frameDelay) / 9);
		speedSeekBar.setOnSeekBarChangeListener(new GIFPreviewSeekBarListener(this));
		findViewById(R.id.encode_button).setOnClickListener(new GIFPreviewEncodeClickListener(this));
		findViewById(R.id.btn_manage).setOnClickListener(new GIFPreviewRefreshClickListener(this));
		actionButton = (ImageButton) findViewById(R.id.action_button);
		actionButton.setOnClickListener(new GIFPreviewToggleClickListener(this));
		gallery = (Gallery) findViewById(R.id.gallery);
		galleryAdapter = new GIFPreviewGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new GIFPreviewItemClickListener(this));
		thumbLayout = (LinearLayout) findViewById(R.id.thumb_layout);
		countText = (TextView) findViewById(R.id.count_text);
		countText.setText(context.getString(R.string.image_count, dataModel.committedCount * 30));
	}

	final void confirmExit() {
		// Asks only when the frame list has grown past the count committed in onCreate or by
		// commitAll; otherwise the screen closes at once.
		if( dataModel.committedCount < dataModel.bitmapItems .size()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(this.getString(R.string.dialog_ok),
					new GIFPreviewConfirmDialogListener(this)).setNegativeButton(
					this.getString(R.string.dialog_no),
					new GIFPreviewCancelDialogListener(this));
			builder.setMessage(this.getString(R.string.confirm_exit));
			builder.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifpreview);
		context = this;
		// Counts every frame present now as committed, so confirmExit stays silent unless the list
		// grows later.
		dataModel.committedCount = dataModel.bitmapItems.size();
		initViews();
		handler.postDelayed(playbackTask, dataModel.frameDelay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(playbackTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(playbackTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, which has already posted the task; removing it
		// first keeps one pending post instead of two playback chains.
		handler.removeCallbacks(playbackTask);
		handler.postDelayed(playbackTask, dataModel.frameDelay);
	}
}
