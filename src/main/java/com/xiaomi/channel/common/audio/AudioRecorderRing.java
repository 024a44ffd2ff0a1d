/*
 * Draws a recording level meter from two child images. Once bindViews has found them, setAmplitude
 * gives the level image the container's width and a height that shrinks as the amplitude grows.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AudioRecorderRing extends FrameLayout {
	private static final int MAX_AMPLITUDE = 0x8000;
	private ImageView levelImage;
	private ImageView containerImage;

	public AudioRecorderRing(Context context) {
		super(context);
	}

	public AudioRecorderRing(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioRecorderRing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindDefaultViews() {
		bindViews(DrawableIds.ringLevel, DrawableIds.ringContainerImage);
	}

	public void setAmplitude(int amplitude) {
		if (null == levelImage || null == containerImage) {
			throw new IllegalStateException(
					"the instance is not initialized properly.");
		}
		//ugly, magic number here.
		if(amplitude<800){
			amplitude = 0;
		}
		if (amplitude > MAX_AMPLITUDE) {
			amplitude = MAX_AMPLITUDE;
		}
		// The square root eases the scale: a quarter of the maximum gives 1 - 0.5, or half the
		// container height, while silence gives the full height.
		long levelHeight = (long) ((1 - Math.sqrt((double) amplitude
				/ MAX_AMPLITUDE)) * containerImage.getHeight());
	
		ViewGroup.LayoutParams params = levelImage.getLayoutParams();
		params.height = (int) levelHeight;
		params.width = containerImage.getWidth();
		levelImage.setLayoutParams(params);
		levelImage
		.setBackgroundColor(AudioColorIds.COLOR_RES_113);
		requestLayout();
	}

	public void bindViews(int levelImageId, int containerImageId) {
		this.levelImage = (ImageView) findViewById(levelImageId);
		this.containerImage = (ImageView) findViewById(containerImageId);
		// Resetting to zero here throws IllegalStateException if either id was not found.
		setAmplitude(0);
	}
}
