/*
 * Frame-by-frame progress indicator that draws one of five bitmaps, chosen by frameIndex, at its
 * top-left corner and sizes itself to the first frame. startAnimation sets the animating flag and
 * posts PoiLoadingProgressRunnable after one frame duration of 500 ms. stopAnimation only clears
 * the flag and removes no posted runnable.
 */
package com.xiaomi.channel.lbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.channel.common.controls.FrameAnimationController;
import com.xiaomi.channel_mface.R;

public class PoiLodingProgressBar extends View {

    private Bitmap[] frames = new Bitmap[5];

    /**
     * Index into frames; it must stay within 0 to 4 or onDraw fails.
     */
    int frameIndex;

    private final long frameDuration = 500L;

    private Paint paint;

    boolean animating;

    public PoiLodingProgressBar(Context context) {
        this(context, null);
    }

    public PoiLodingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiLodingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFrames();
    }

    private void loadFrames() {
        // All three constructors reach this method, so the frames and the paint exist before the
        // first measure or draw.
        frameIndex = 0;
        paint = new Paint();
        Resources res = getResources();
        frames[0] = BitmapFactory.decodeResource(res, R.drawable.poi_loading01);
        frames[1] = BitmapFactory.decodeResource(res, R.drawable.poi_loading02);
        frames[2] = BitmapFactory.decodeResource(res, R.drawable.poi_loading03);
        frames[3] = BitmapFactory.decodeResource(res, R.drawable.poi_loading04);
        frames[4] = BitmapFactory.decodeResource(res, R.drawable.poi_loading05);
    }

    public void startAnimation() {
        animating = true;
        FrameAnimationController.postFrameDelayed(new PoiLoadingProgressRunnable(this), frameDuration);
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(frames[frameIndex], 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always exactly as large as the first frame.
        setMeasuredDimension(frames[0].getWidth(), frames[0].getHeight());
    }
}
