/*
 * An ImageView that draws its image through its own matrix: centred in the padded area and, once
 * fitted, scaled to fit (or to fill, if the view was set up with CENTER_CROP), capped by the
 * meta's width and rotated by the meta's orientation. setMeta binds a BaseMeta and a first
 * drawable and resets the fit state; setDrawableIfLarger then swaps in wider drawables. The matrix
 * is rebuilt on each new drawable, on size changes and when drawing finds the meta's orientation
 * changed. Drawables set through setDrawableInternal do not request a layout.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoFitImageView extends ImageView {
    protected BaseMeta meta;
    protected Drawable metaDrawable;
    /**
     * False after setMeta; once true, updateMatrix scales and rotates, and setDrawableIfLarger
     * refuses a narrower drawable.
     */
    protected boolean fitted;
    protected boolean scaled;
    /**
     * Orientation last applied by updateMatrix; onDraw compares it with the meta's to notice a
     * change.
     */
    protected int rotation;
    private boolean centerCrop = false;
    protected Matrix matrix = new Matrix();
    protected boolean inLayoutPass = false;// 设置图片期间屏蔽 requestLayout

    public void setDrawableInternal(Drawable paramDrawable)
    {
        // setImageDrawable can call requestLayout; the override below drops those calls while this
        // flag is set.
        inLayoutPass = true;// 表示在对布局进行操作
        setImageDrawable(paramDrawable);
        inLayoutPass = false;

    }
    public BaseMeta getMeta() {
        return meta;
    }

    private void initScaleType() {
        // CENTER_CROP from XML or style is remembered before the type is forced to MATRIX, since
        // only MATRIX makes the image matrix take effect.
        this.centerCrop = (ScaleType.CENTER_CROP == getScaleType());// 获取 ScaleType
        setScaleType(ScaleType.MATRIX);// 设置图片显示模式
    }

    protected void setDrawableIfLarger(Drawable drawable) {
        if (this.fitted) {
            Drawable current = getDrawable();
            // Once fitted, a null drawable or one narrower than the current is ignored, e.g. a
            // 400-wide preview does not replace a 1600-wide image already showing; equal width
            // does replace it.
            if ((drawable == null) || ((current != null) && (current.getIntrinsicWidth() > drawable.getIntrinsicWidth()))) {
                return;
            }
        }
        // The first drawable after setMeta is always taken and marks the view fitted.
        this.fitted = true;
        setDrawableInternal(drawable);
    }


    public AutoFitImageView(Context context) {
        super(context);
        initScaleType();
    }

    public AutoFitImageView(Context paramContext, AttributeSet attributeSet) {
        super(paramContext, attributeSet);
        initScaleType();
    }

    public AutoFitImageView(Context paramContext, AttributeSet attributeSet, int paramInt) {
        super(paramContext, attributeSet, paramInt);
        initScaleType();
    }


    /**
     * Calls ImageView's setter directly, so requestLayout is not suppressed, and restarts an
     * animation only when the flag asks for it.
     */
    public void setAnimatedDrawable(Drawable paramDrawable, boolean paramBoolean) {
        super.setImageDrawable(paramDrawable);
        AnimationDrawable localAnimationDrawable;
        if (((paramDrawable instanceof AnimationDrawable)) && (paramBoolean)) {
            localAnimationDrawable = (AnimationDrawable) paramDrawable;
            localAnimationDrawable.stop();
            localAnimationDrawable.start();
        }
        updateMatrix();
    }

    public void setMeta(BaseMeta paramBaseMeta, Drawable paramDrawable) {
        // The same meta again changes nothing, so a drawable already fitted stays.
        if (this.meta != paramBaseMeta) {
            this.meta = paramBaseMeta;
            this.metaDrawable = paramDrawable;
            // Resets the fit state so the next setDrawableIfLarger is accepted without a width
            // check.
            this.fitted = false;
            this.scaled = false;
            this.matrix.reset();
            this.rotation = 0;
            setImageMatrix(this.matrix);
            if (this.metaDrawable != null) {
                setDrawableInternal(this.metaDrawable);
            }
        }

    }


    /**
     * Returns false when the view has no size yet or no meta, so the fit can be redone later; true
     * otherwise, even with no drawable. Example: a 1000x500 image in a 500x500 area at 0 degrees
     * gives scales 0.5 and 1.0; fit picks 0.5, crop picks 1.0, and a 1000-wide meta caps at 1.0,
     * leaving either.
     */
    protected boolean updateMatrix() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || this.meta == null) {
            return false;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return true;
        }
        this.matrix.reset();
        float intrinsicWidth = drawable.getIntrinsicWidth();// 获取 Drawable 的宽度
        float intrinsicHeight = drawable.getIntrinsicHeight();// 获取 Drawable 的高度
        // Moving the image's centre to the origin first makes scale and rotation pivot on it; the
        // final translate puts that centre in the middle of the view.
        matrix.preTranslate(-intrinsicWidth / 2.0F, -intrinsicHeight / 2.0F);
        if (this.fitted) {
            this.rotation = this.meta.orientation;
            float scaleWidth;
            float scaleHeigth;
            float scale;

            if ((this.rotation / 90) % 2 == 0) {// 旋转 90 或 270 度时交换宽高
                scaleWidth = width / intrinsicWidth;
                scaleHeigth = height / intrinsicHeight;
            } else {
                scaleWidth = height / intrinsicWidth;
                scaleHeigth = width / intrinsicHeight;
            }
            if (centerCrop) {// 居中裁剪时取较大的缩放比例
                scale = Math.max(scaleWidth, scaleHeigth);
            } else {// 否则完整显示，取较小的缩放比例
                scale = Math.min(scaleWidth, scaleHeigth);
            }
            // The cap uses the meta's width, so a smaller drawable may grow: a 400-wide preview of
            // a 1600-wide meta can scale up to 4.
            scale = Math.min(meta.getWidth() / intrinsicWidth,scale);// 不超过原图尺寸
            matrix.postScale(scale, scale);
            if (rotation != 0) {
                matrix.postRotate(rotation);// 旋转图片
            }

        }
        // Integer division rounds the centre down, e.g. a 501-wide area centres at 250.
        matrix.postTranslate(width / 2, height / 2);
        setImageMatrix(matrix);
        return true;
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        // When the meta's orientation differs from the applied one, this pass only rebuilds the
        // matrix and skips drawing; setImageMatrix invalidates the view when the matrix changes,
        // so drawing follows on the next pass.
        if ((this.fitted) && (this.rotation != this.meta.orientation)) {
            updateMatrix();
        } else {
            int i = paramCanvas.save();
            super.onDraw(paramCanvas);
            paramCanvas.restoreToCount(i);
        }
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        updateMatrix();
    }


    @Override
    public void requestLayout() {
        // Skipped while setDrawableInternal has inLayoutPass set.
        if (!this.inLayoutPass) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageDrawable(Drawable paramDrawable) {
        super.setImageDrawable(paramDrawable);
        if (paramDrawable instanceof AnimationDrawable) {
            AnimationDrawable localAnimationDrawable = (AnimationDrawable) paramDrawable;
            localAnimationDrawable.stop();
            localAnimationDrawable.start();
        }
        // Every new drawable re-centres and refits, since its intrinsic size may differ.
        updateMatrix();
    }
}
