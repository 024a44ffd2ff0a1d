/*
 * Encodes the selected frames of the shared model into an animated GIF at outputPath on an
 * AsyncTask, sending a progress message after each frame. Pressing back sets cancelled, which
 * stops the loop before the next frame and deletes the partly written file.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;

public class GIFEncodingActivity extends Activity {
	final GIFDataModel dataModel = GIFDataModel.getInstance();
	int encodedCount = 0;
	ProgressBar progressBar;
	private boolean cancelled = false;

	final void encodeFrames() {
		try {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			encoder.setRepeat(0);
			encoder.setDelay(dataModel.frameDelay);
			encoder.start(dataModel.outputPath);

			int size = dataModel.bitmapItems.size();
			for (int i = 0; i < size && cancelled == false; i++) {
				// Reverse order walks from the end: with size 5, i = 0 reads index 4 and i = 4
				// reads index 0.
				int index = dataModel.forwardOrder ? i : (size - i - 1);
				if (dataModel.bitmapItems.get(index).selected) {
					encoder.addFrame(dataModel.bitmapItems.get(index).bitmap);
					encodedCount++;
					handler.sendEmptyMessage(0);
				}
			}
			encoder.finish();
			// The file is deleted only after finish returns, so a cancelled run removes what the
			// encoder had written.
			if (cancelled) {
				new File(dataModel.outputPath).delete();
			}
		} catch (Exception e) {
			MyLog.d(e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelled = true;
		encodeTask.cancel(true);
		// Drops progress messages still queued, so none is handled after the screen has been left.
		handler.removeMessages(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_encoding);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		encodeTask.execute();
	}

	private final AsyncTask<Boolean, Integer, Void> encodeTask = new EncodingTask(this);
	private final Handler handler = new ProgressHandler(GIFEncodingActivity.this);
}
