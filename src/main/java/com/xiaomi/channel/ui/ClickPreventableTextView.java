/*
 * TextView that lets a caller cancel its next click. It registers itself as the real click
 * listener, forwards clicks to the caller's listener, and drops one click after suppressNextClick.
 * Touches reach the movement method first, and isInTouch is true while the default handling runs.
 * Drawing and measuring absorb index exceptions from the text layout.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.MyLog;

public class ClickPreventableTextView extends TextView implements
		View.OnClickListener {
	private boolean mInTouch;
	private boolean mSuppressClick;
	private OnClickListener mClickListener;

	public ClickPreventableTextView(Context context) {
		super(context);
	}

	public ClickPreventableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickPreventableTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isInTouch() {
		return mInTouch;
	}

	public void suppressNextClick() {
		mSuppressClick = true;
	}

	@Override
	public void onClick(View v) {
		// The flag is one-shot: one suppressed click clears it, and the following clicks are
		// forwarded again.
		if (mSuppressClick) {
			mSuppressClick = false;
		} else if (mClickListener != null)
			mClickListener.onClick(v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (ArrayIndexOutOfBoundsException e) {
			MyLog.error(e);
		} catch (IndexOutOfBoundsException e) {
			MyLog.error(e);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
			MyLog.error(e);
			// Falls back to the sizes given by the parent's measure specs so that layout can still
			// finish.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		} catch (IndexOutOfBoundsException e) {
			MyLog.error(e);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		// Without a layout the spans cannot be hit-tested, so only the default handling runs.
		if (getLayout() == null) {
			ret = super.onTouchEvent(event);
		} else {
			if (getMovementMethod() != null) {
				getMovementMethod().onTouchEvent(this, (Spannable) getText(),
						event);
			}
			// True only while the default handling runs, so click code reached from inside it can
			// check isInTouch.
			mInTouch = true;
			ret = super.onTouchEvent(event);
			mInTouch = false;
		}
		return ret;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
		// The view always stays the real listener, so suppression works whichever listener the
		// caller sets.
		super.setOnClickListener(this);
	}
}
