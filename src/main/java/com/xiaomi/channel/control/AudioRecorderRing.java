/*
 * A frame layout that shows a sound level by resizing a foreground image over a background image.
 * bindViews or bindDefaultViews must run first to find both images. Each setAmplitude call then
 * sets the foreground height and width.
 */
package com.xiaomi.channel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.channel_mface.R;

public class AudioRecorderRing extends FrameLayout {
    
    private static final int MAX_AMPLITUDE = 32768;
    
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
        this.bindViews(R.id.foreground_image, R.id.background_image);
    }
    
    public void setAmplitude(int amplitude) {
        if (foregroundImage != null && backgroundImage != null) {
            if (amplitude < 800) {
                amplitude = 0;
            }
            if(amplitude > MAX_AMPLITUDE) {
                amplitude = MAX_AMPLITUDE;
            }
            final int bgHeight = backgroundImage.getHeight();
            ViewGroup.LayoutParams params = foregroundImage.getLayoutParams();
            // Height is (1 − √(a/32768)) × background height. With a 200 px background, a = 8192
            // gives 100 px, a = 0 covers all 200 px, and a = 32768 gives 0. The root makes low
            // levels move the foreground more. Before the first layout the background height is 0,
            // so the result is 0 too.
            params.height = (int)((1 - Math.sqrt((double)amplitude / (double)MAX_AMPLITUDE)) * (bgHeight));
            params.width = backgroundImage.getWidth();
            foregroundImage.setLayoutParams(params);
            foregroundImage.setBackgroundResource(R.color.black_00_transparent);
            this.requestLayout();
        } else {
            // Also thrown when bindViews found no view for either id.
            throw new IllegalStateException("the instance is not initialized properly.");
        }
    }
    
    public void bindViews(
            int foregroundImageId, 
            int backgroundImageId) {
        foregroundImage = (ImageView)findViewById(foregroundImageId);
        backgroundImage = (ImageView)findViewById(backgroundImageId);
        // Checks both lookups at once and starts at amplitude zero.
        setAmplitude(0);
    }
    
    private ImageView foregroundImage;
    private ImageView backgroundImage;
}
