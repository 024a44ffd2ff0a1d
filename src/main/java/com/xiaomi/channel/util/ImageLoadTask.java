/*
 * Background loader that decodes an image from a file path, using the shared bitmap cache in
 * XMTabActivity when that cache exists, then sizes and fills an image view on the UI thread.
 * doInBackground takes three strings: the path, a use-file-decode flag, and the tag the view had
 * when the load began. onPostExecute applies the bitmap only if the view still carries that tag,
 * so a recycled view does not show a stale image. Depending on useBinder, the result goes straight
 * to the view or is queued on a deferred binder.
 */
package com.xiaomi.channel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.controls.WallDeferredBinder;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.ui.XMTabActivity;

final class ImageLoadTask extends AsyncTask<String, Object, Bitmap> {

	final ViewGroup.LayoutParams layoutParams;
	final ImageView imageView;
	final ImageView placeholderView;
	final TextView sizeLabel;
	final Attachment attachment;
	final WallDeferredBinder binder;

	/**
	 * path, viewTag and useFileDecode are set from the task arguments in doInBackground and read
	 * later in onPostExecute.
	 */
	String path;
	String viewTag;

	final int heightRegular;
	final int heightAlt;
	final boolean limitPortrait;
	final boolean useBinder;
	final boolean hideSize;
	boolean useFileDecode;

	ImageLoadTask(boolean limitPortrait, ViewGroup.LayoutParams layoutParams, int heightRegular, int heightAlt, ImageView imageView, boolean useBinder,
	                     ImageView placeholderView, boolean hideSize, TextView sizeLabel, Attachment attachment,
	                     WallDeferredBinder binder) {
		this.limitPortrait = limitPortrait;
		this.layoutParams = layoutParams;
		this.heightRegular = heightRegular;
		this.heightAlt = heightAlt;
		this.imageView = imageView;
		this.useBinder = useBinder;
		this.placeholderView = placeholderView;
		this.hideSize = hideSize;
		this.sizeLabel = sizeLabel;
		this.attachment = attachment;
		this.binder = binder;
	}

	@Override
	protected Bitmap doInBackground(final String... params) {
		path = params[0];
		// Any string other than true, ignoring case, gives false.
		useFileDecode = Boolean.parseBoolean(params[1]);
		viewTag = params[2];
		Bitmap bitmap = null;
		if (XMTabActivity.bitmapCache != null) {
			// A cache hit skips decoding entirely.
			bitmap = XMTabActivity.bitmapCache.getBitmap(path);
		}
		if (bitmap == null) {
			try {
				if (useFileDecode) {
					bitmap = BitmapFactory.decodeFile(path, ImageLoader.getDefaultOptions());
				} else {
					bitmap = ImageLoader.decodeBitmap(path, 102400, ImageLoader.getDefaultOptions());
				}
				// Puts the result in the cache, with the same null check used for the lookup above.
				if (XMTabActivity.bitmapCache != null) {
					XMTabActivity.bitmapCache.put(path, bitmap);
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory, the load is retried through ImageLoader.decodeBitmap with the
				// same arguments as the non-file branch, and that result is cached.
				MyLog.error(e);
				bitmap = ImageLoader.decodeBitmap(path, 102400, ImageLoader.getDefaultOptions());
				if (XMTabActivity.bitmapCache != null) {
					XMTabActivity.bitmapCache.put(path, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// A null bitmap leaves the layout and the views unchanged.
		if (result != null) {
			// A portrait image, narrower than it is tall, gets heightAlt unless limitPortrait is
			// set. With limitPortrait false, a 300x400 image takes heightAlt and a 400x300 image
			// takes heightRegular. The height is set before the tag check, so it changes even when
			// the view has moved on.
			if (!limitPortrait && result.getWidth() < result.getHeight()) {
				layoutParams.height = heightAlt;
			} else {
				layoutParams.height = heightRegular;
			}
			if (viewTag.equals((String) imageView.getTag())) {
				if (useBinder == false) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(result);
					
					// With limitPortrait on, the placeholder view is shown, and so is the size
					// label unless hideSize is set.
					if(limitPortrait) {
						placeholderView.setVisibility(View.VISIBLE);
						if (hideSize == false) {
							// Size is shown in units of 1000 bytes, cut down by integer division,
							// so 153600 bytes shows as 153K.
							final long size = attachment.size / 1000;
							sizeLabel.setText(Math.round(size) + "K");
							sizeLabel.setVisibility(View.VISIBLE);
						}
					}
				} else if (binder != null) {
					// In binder mode the bitmap is queued on the binder instead of being set
					// directly. With no binder, it is not shown.
					binder.addPending(imageView, result);
				}
			}
		}
	}
}
