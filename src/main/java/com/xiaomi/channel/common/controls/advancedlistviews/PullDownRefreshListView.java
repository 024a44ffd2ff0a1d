/*
 * Extends ListView with a pull-to-refresh header. While the list is at its top, dispatchTouchEvent
 * grows the header by half the finger's downward travel and flips an arrow once the pull passes a
 * trigger height. Releasing past that height starts a RefreshTask. Shrinking back is animated by
 * posting UPDATE_MESSAGE through a WeakHandler, which calls updateHeader every 16 ms until the
 * header reaches zero, or the trigger height while refreshing. headerOffset, refreshing,
 * extraHeight, pullLabel and headerLayout are package-visible because RefreshTask reads and writes
 * them, setting header height as headerOffset plus extraHeight.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.AnimIds;
import com.xiaomi.channel.common.DimenIds;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

public class PullDownRefreshListView extends ListView {
    private static final int UPDATE_MESSAGE = 0;

    /**
     * Milliseconds between header shrink steps posted to handler.
     */
    private final int frameDelay = 16;

    /**
     * Multiplied with screen density to form scale, the per-millisecond shrink speed.
     */
    private final float dragFactor = 1.5f;

    /**
     * True while a touch that began with the list at its top is resizing the header; cleared on
     * release or cancel, except when an intercept listener takes over.
     */
    private boolean pulling = false;

    private float touchStartY = 0.0f;

    /**
     * Pulled header height in pixels above extraHeight; RefreshTask also sets it when a refresh
     * starts with a closed header.
     */
    int headerOffset = 0;

    /**
     * Set and cleared only by RefreshTask; while true, updateHeader stops shrinking at
     * refreshHeight and no new pull can begin.
     */
    boolean refreshing = false;

    WeakHandler handler;

    /**
     * Set once the pull reaches refreshHeight; a release in that state starts a refresh or hands
     * over to the intercept listener.
     */
    private boolean arrowFlipped = false;

    /**
     * Per-millisecond shrink step in pixels, e.g. density 2 gives 2 * 1.5 + 0.5 = 3.5.
     */
    private float scale;

    /**
     * Pull distance that arms a refresh, and the height the header holds while refreshing.
     */
    private int refreshHeight;

    private View headerView = null;

    View headerLayout = null;

    private ImageView arrowImage = null;

    CharSequence pullLabel;

    private CharSequence releaseLabel;

    /**
     * Fixed height added under headerOffset whenever header height is computed.
     */
    int extraHeight = 0;

    /**
     * Upper bound on header height; unbounded until setArrowDrawable or setMaxHeaderHeight sets
     * it.
     */
    private int maxHeight = Integer.MAX_VALUE;

    private boolean refreshEnabled = true;

    private boolean interceptEnabled = true;

    OnRefreshListener refreshListener;

    boolean progressVisible = true;

    private OnInterceptListener interceptListener;

    /**
     * Both flip animations are loaded on first use and keep their end state.
     */
    private Animation flipUpAnimation;

    private Animation flipDownAnimation;

    public PullDownRefreshListView(Context context) {
        super(context);
        initView();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The handler is created before the edit-mode check so it exists in layout previews, where
     * resources and the header view are not loaded.
     */
    private void initView() {
        handler = new WeakHandler(this);
        if (isInEditMode()) {
            return;
        }
        scale = getResources().getDisplayMetrics().density * dragFactor + 0.5f;

        pullLabel = getContext().getString(ResourceIds.pull_to_refresh);
        releaseLabel = getContext().getString(ResourceIds.release_to_refresh);
        refreshHeight = getResources().getDimensionPixelSize(DimenIds.pull_refresh_trigger_height);
        this.headerView = LayoutInflater.from(getContext()).inflate(LayoutIds.pull_down_refresh_header, null);
        headerLayout = headerView.findViewById(IdRes.header_layout);
        arrowImage = (ImageView) headerView.findViewById(IdRes.header_background);
        this.addHeaderView(headerView);
    }

    // Shrinks the header by one step; repeats until it reaches its resting height
    final void updateHeader() {
        ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
        if (headerOffset >= 0) {
            // Step is scale times 16 ms, halved when not refreshing: with scale 3.5, 56 px per
            // step while refreshing, 28 otherwise; the subtraction result is truncated back to
            // int.
            float dragSpeed = (refreshing ? scale : scale / 2) * 16.0f;
            headerOffset -= dragSpeed;
            // While refreshing the header stops at refreshHeight, otherwise at zero; either stop
            // removes any queued message so the loop ends.
            if (refreshing && headerOffset <= refreshHeight) {
                headerOffset = refreshHeight;
                lp.height = headerOffset + extraHeight;
                headerLayout.setLayoutParams(lp);
                handler.removeMessages(UPDATE_MESSAGE);
                return;
            } else if (headerOffset <= 0) {
                headerOffset = 0;
                lp.height = headerOffset + extraHeight;
                headerLayout.setLayoutParams(lp);
                handler.removeMessages(UPDATE_MESSAGE);
                return;
            } else {
                lp.height = headerOffset + extraHeight;
                headerLayout.setLayoutParams(lp);
            }
        }
        // Schedules the next step; only the two stop branches return before this.
        handler.sendEmptyMessageDelayed(UPDATE_MESSAGE, frameDelay);
    }

    /**
     * Sizes the image to full screen width with its aspect ratio kept and caps header height at
     * that size, e.g. a 720x200 drawable on a 1080 px wide screen gets height 300; the context
     * must be an Activity.
     */
    public void setArrowDrawable(Drawable drawable) {
        if (arrowImage != null) {
            arrowImage.setImageDrawable(drawable);
            int w = drawable.getMinimumWidth();
            int h = drawable.getMinimumHeight();
            if (w > 0) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                h = h * displaymetrics.widthPixels / w;
                ViewGroup.LayoutParams lp = arrowImage.getLayoutParams();
                lp.height = h;
                maxHeight = h;
                arrowImage.setLayoutParams(lp);
            }
        }
    }

    public void setInterceptListener(OnInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * A null or empty hint hides the hint view instead of showing blank text.
     */
    public void setHeaderHint(CharSequence hint) {
        TextView hintLabel = (TextView) findViewById(IdRes.header_hint);
        if (!TextUtils.isEmpty(hint)) {
            hintLabel.setVisibility(View.VISIBLE);
            hintLabel.setText(hint);
        } else {
            hintLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only the pull label is shown now; the release label appears when a drag passes
     * refreshHeight.
     */
    public void setPullLabels(CharSequence pullLabel, CharSequence releaseLabel) {
        this.pullLabel = pullLabel;
        ((TextView) findViewById(IdRes.pull_label)).setText(this.pullLabel);
        this.releaseLabel = releaseLabel;
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ignored while refreshing or without a listener; RefreshTask makes the state changes and runs
     * the request.
     */
    public void startRefresh() {
        if (!refreshing && refreshListener != null) {
            AsyncTaskUtils.executeTask(new RefreshTask(this), new Void[]{});
        }
    }

    /**
     * Changes both heights in place, without setLayoutParams, so they show at the next layout
     * pass; headerOffset is untouched.
     */
    public void setExtraHeight(int height) {
        extraHeight = height;
        findViewById(IdRes.header_layout).getLayoutParams().height = extraHeight;
        headerView.findViewById(IdRes.header_spacer).getLayoutParams().height = extraHeight;
    }

    public void setHeaderImage(Drawable drawable) {
        ((ImageView) findViewById(IdRes.pull_arrow)).setImageDrawable(drawable);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * Starts the shrink animation only if a pull was in progress, then ends the pull.
     */
    public void cancelPull() {
        if (pulling) {
            handler.sendEmptyMessage(UPDATE_MESSAGE);
        }
        pulling = false;
    }

    public void setLoadingVisibility(int visibility) {
        findViewById(IdRes.loading_area).setVisibility(visibility);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With interception disabled, touches reach the list as in a plain ListView.
        if (!interceptEnabled) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull starts only when refresh is enabled, no refresh runs and the first item
                // is visible.
                if (refreshEnabled) {
                    arrowFlipped = false;
                    if (!refreshing && getFirstVisiblePosition() <= 0) {
                        pulling = true;
                        touchStartY = event.getY();
                        if (refreshListener != null) {
                            refreshListener.onPullStart();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    // Without an intercept listener, or when it declines, the header shrinks and a
                    // refresh starts if the pull passed refreshHeight.
                    if (interceptListener == null || !interceptListener.canIntercept()) {
                        handler.sendEmptyMessage(UPDATE_MESSAGE);
                        if (arrowFlipped) {
                            startRefresh();
                        }
                        pulling = false;
                    } else {
                        // The intercept listener takes over an armed release: onIntercept runs,
                        // pulling stays true and the header is left where it is.
                        if (arrowFlipped) {
                            interceptListener.onIntercept();
                        } else {
                            handler.sendEmptyMessage(UPDATE_MESSAGE);
                            pulling = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelPull();
                break;

            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    TextView hintLabel = (TextView) findViewById(IdRes.pull_label);
                    ImageView arrowImage = (ImageView) findViewById(IdRes.pull_arrow);
                    float currentY = event.getY();
                    // Moves of 10 px or less fall through to normal list handling; beyond that the
                    // offset is half the travel, e.g. 300 px down gives 150.
                    if (currentY - touchStartY > 10) {
                        ViewGroup.LayoutParams param = headerLayout.getLayoutParams();
                        headerOffset = (int) ((currentY - touchStartY) / 2);

                        // Past maxHeight the header keeps its last height and only the offset is
                        // clamped, e.g. maxHeight 300 with extraHeight 50 gives 250.
                        if (headerOffset + extraHeight < maxHeight) {
                            param.height = headerOffset + extraHeight;
                            headerLayout.setLayoutParams(param);
                            // Crossing refreshHeight in either direction swaps the label and plays
                            // the matching flip once, guarded by arrowFlipped.
                            if (headerOffset >= refreshHeight) {
                                if (!arrowFlipped) {
                                    hintLabel.setText(releaseLabel);
                                    if (flipUpAnimation == null) {
                                        flipUpAnimation = AnimationUtils.loadAnimation(getContext(),
                                                AnimIds.flip_up);
                                        flipUpAnimation.setFillAfter(true);
                                    }
                                    arrowImage.startAnimation(flipUpAnimation);
                                    arrowFlipped = true;
                                }
                            } else { // Pull back
                                if (arrowFlipped) {
                                    hintLabel.setText(pullLabel);
                                    if (flipDownAnimation == null) {
                                        flipDownAnimation = AnimationUtils.loadAnimation(getContext(),
                                                AnimIds.flip_down);
                                        flipDownAnimation.setFillAfter(true);
                                    }
                                    arrowImage.startAnimation(flipDownAnimation);
                                    arrowFlipped = false;
                                }
                            }
                        } else {
                            headerOffset = Math.max(0, maxHeight - extraHeight);
                        }

                        // Cancel the list view move
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        // The list receives a cancel instead of the move and the event is
                        // consumed, so the list does not scroll while the header stretches.
                        super.dispatchTouchEvent(event);
                        return true;
                    }
                } else if (refreshEnabled && !pulling && !refreshing && getFirstVisiblePosition() <= 0
                        && headerView.getTop() >= 0) {
                    pulling = true;
                    touchStartY = event.getY();
                    arrowFlipped = false; // No animation when continuous
                                          // pull-down
                    if (refreshListener != null) {
                        refreshListener.onPullStart();
                    }
                }
                break;
            default:
                break;
        }

        // When the list throws an index error the event is reported as unhandled.
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Index errors thrown by the list are ignored
        } catch (IndexOutOfBoundsException e) {
            // Index errors thrown by the list are ignored
        }
        return result;
    }

    /**
     * Ends any pull with a shrink, then starts a refresh if none runs and a listener is set.
     */
    public void finishAndRefresh() {
        cancelPull();
        startRefresh();
    }

    public void setPullTextSize(int size) {
        ((TextView) findViewById(IdRes.pull_label)).setTextSize(size);
    }

    public void setPullTextColor(int color) {
        ((TextView) findViewById(IdRes.pull_label)).setTextColor(color);
    }

    public void setInterceptEnabled(boolean enable) {
        interceptEnabled = enable;
    }

    public void setHeaderHintColor(int color) {
        ((TextView) findViewById(IdRes.header_hint)).setTextColor(color);
    }

    /**
     * Takes a dimension resource id, not pixels.
     */
    public void setMaxHeaderHeight(int resId) {
        maxHeight = getResources().getDimensionPixelSize(resId);
    }

    /**
     * Consulted at release: when canIntercept returns true, an armed pull calls onIntercept
     * instead of refreshing.
     */
    public interface OnInterceptListener {
        void onIntercept();

        boolean canIntercept();
    }

    public interface OnRefreshListener {
        /**
         * Called whenever a pull begins, from a down or from a move that reaches the list top.
         */
        public void onPullStart();

        /**
         * Receives doRequest's result, or true when shouldRequest skipped it; not called for a
         * task started while another refresh was running.
         */
        public void onRefreshDone(boolean requestSuccess);

        /**
         * Called to confirm if request should be executed.
         * 
         * When a refresh starts, this method will be called. The request
         * will be skipped if this method returns false.
         * 
         * This method will be executed on main UI thread, so the processing logic
         * should be fast.
         * 
         * @return true to continue the refresh action, or false to skip the
         *         request
         */
        public boolean shouldRequest();

        /**
         * This method does the request in the background. At the same time, the
         * progress bar may be shown.
         * 
         * @return true to indicate successful request; the result is passed to
         *         onRefreshDone.
         */
        public boolean doRequest();

    }
}
