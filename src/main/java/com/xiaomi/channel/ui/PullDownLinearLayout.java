/*
 * Stretches a target view vertically while the user drags down with the inner ScrollView at its
 * top, growing the view by a quarter of the finger's travel up to 276 dp. On release it saves how
 * far the view was pulled, capped so the view does not exceed that limit, and sends an
 * INITIAL_STATE message to PullDownHandler. Touch tracking happens in dispatchTouchEvent before
 * the event reaches the children, so scrolling still works.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.xiaomi.channel_mface.R;

public class PullDownLinearLayout extends LinearLayout {
    private static final int PULL_HEIGHT_DP = 276;
    private static final int INITIAL_STATE = 0;

    private boolean pulling = false;
    private float downY = 0;

    private int maxHeight;

    private ScrollView scrollView = null;
    View targetView;
    int initialHeight;
    Handler handler;

    int pullDistance = 0;
    int MODE = 1;
    int finalPullDistance = 0;

    public PullDownLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so its children exist by the time
        // onFinishInflate looks them up.
        inflate(context, R.layout.pull_down_linear_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }

    private boolean isAtTop() {
        if (scrollView.getScrollY() <= 0) {
            return true;
        }
        return false;
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        targetView = findViewById(R.id.change_target_view);
        // The starting height comes from the layout params, so the target view needs an exact
        // pixel height; MATCH_PARENT or WRAP_CONTENT would enter the sums below as negative
        // constants.
        initialHeight = targetView.getLayoutParams().height;

        // Converts the dp limit to pixels; at density 2.0 the view may grow to 552 px.
        maxHeight = (int) (PULL_HEIGHT_DP * getResources().getDisplayMetrics().density);

        handler = new PullDownHandler(this);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin when the finger goes down while the scroll view is at its
                // top; once started, it lasts until ACTION_UP.
                if (isAtTop()) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    finalPullDistance = pullDistance;
                    // The saved distance is capped at the room left for growth; with initialHeight
                    // 200 and maxHeight 552, anything over 352 is stored as 352.
                    if(finalPullDistance > maxHeight - initialHeight){
                        finalPullDistance = maxHeight - initialHeight;
                    }
                    handler.sendEmptyMessage(INITIAL_STATE);
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    float tmpY = ev.getY();
                    // Drags of 10 px or less are ignored. Beyond that, the height grows by a
                    // quarter of the travel, so a 400 px drag adds 100 px, and it is then clamped
                    // to maxHeight.
                    if (tmpY - downY > 10) {
                        ViewGroup.LayoutParams params = targetView.getLayoutParams();
                        pullDistance = (int) ((tmpY - downY) / 4);
                        params.height = initialHeight + pullDistance;
                        if (params.height > maxHeight) {
                            params.height = maxHeight;
                        }
                        targetView.setLayoutParams(params);
                    }
                }
                break;
            default:
                break;
        }
        try {
            // The event is always passed on to the children. An ArrayIndexOutOfBoundsException
            // thrown during dispatch is swallowed, and the event is reported as not consumed.
            return super.dispatchTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            // do nothing
        }
        return false;
    }
}
