/*
 * A title bar view with a left notification button and count, a title, and a right button that can
 * be swapped for a progress spinner. Each instance registers itself with
 * NotificationCenterActivity as a count listener when constructed and stays registered until
 * unregisterNotificationListener is called. Count changes are posted to a Handler as a Message
 * whose arg1 carries the new count. getTitleBar finds the bar owned by an enclosing XMTabActivity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

public class TitleBar extends LinearLayout implements NotificationCenterActivity.NewNotificationCountChangeListener {
    public static final int DEFAULT_LEFT_ICON = R.drawable.title_bar_left_btn;
    public static final int DEFAULT_RIGHT_ICON = R.drawable.all_icon_letter_03;
    public static final int LEFT_BTN_WIDTH = 38;
    public static final int TITLE_HEIGHT = 178;
    ImageView leftButton;
    private ImageView rightButton;
    private ProgressBar progressBar;
    private BuddyNameView titleView;
    private Drawable background;
    /**
     * Resource ids stored by setLeftIcons.
     */
    int leftIconRes = DEFAULT_LEFT_ICON;
    int rightIconRes = DEFAULT_RIGHT_ICON ;
    TextView leftCountView;
    static int instanceCount = 0;
    /**
     * onNotificationCountChanged posts each new count here instead of touching the views directly.
     */
    private final Handler handler = new TitleBarCountHandler(this);

    /**
     * Returns null when the activity has no parent or its parent is not an XMTabActivity, so
     * callers must check the result.
     */
    public static TitleBar getTitleBar(Activity activity) {
        TitleBar titleBar = null;
        if(activity.getParent() != null && activity.getParent() instanceof XMTabActivity) {
           XMTabActivity parent = (XMTabActivity)activity.getParent();
           titleBar = parent.getTitleBar();
        }
        return titleBar;
    }

    /**
     * The layout is inflated into this view itself. Registration happens for every instance,
     * including ones inflated from XML.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.title_bar, this);
        if (attrs == null) {
            // Made in code (XMTabActivity), it gets no onFinishInflate: its views are bound here.
            this.onFinishInflate();
        }
        this.registerNotificationListener();
    }

    private void registerNotificationListener() {
        NotificationCenterActivity.addCountListener(this);
    }

    public void unregisterNotificationListener() {
        NotificationCenterActivity.removeCountListener(this);
    }

    @Override
    public void onNotificationCountChanged(int newValue) {
        // Only arg1 is filled in, so the handler must read the count from there.
        Message msg = Message.obtain();
        msg.arg1 = newValue;
        this.handler.sendMessage(msg);
    }

    /**
     * Does nothing when the left button is missing. Otherwise it stores both ids and makes the
     * left button visible without changing its image.
     */
    public void setLeftIcons(int leftIconRes, int rightIconRes) {
        if(this.leftButton != null) {
            this.leftIconRes = leftIconRes;
            this.rightIconRes = rightIconRes;
            this.leftButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Padding is saved before and restored after the background is set, because a drawable with
     * its own padding can replace the view's padding. The drawable is kept so setBackgroundAlpha
     * can change it later.
     */
    public void setTitleBarBackground(Drawable d) {
        View backgroundLayout = this.findViewById(R.id.background_linear_layout);
        int paddingLeft = backgroundLayout.getPaddingLeft();
        int paddingRight = backgroundLayout.getPaddingRight();
        int paddingTop = backgroundLayout.getPaddingTop();
        int paddingBottom = backgroundLayout.getPaddingBottom();
        backgroundLayout.setBackgroundDrawable(d);
        this.background = d;
        backgroundLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Shows the button and hides the progress bar, undoing showProgress. Nothing happens if the
     * right button was never found.
     */
    public void setRightButton(Drawable resId, OnClickListener listener) {
        if(this.rightButton != null) {
            this.rightButton.setImageDrawable(resId);
            this.rightButton.setOnClickListener(listener);
            this.progressBar.setVisibility(GONE);
            this.rightButton.setVisibility(VISIBLE);
        }
    }

    public void setTitle(CharSequence title, OnClickListener listener) {
        if(this.titleView != null) {
            this.titleView.setNameText(title);
            View titleContainer = this.findViewById(R.id.titlebar_title_container);
            titleContainer.setOnClickListener(listener);
        }
    }

    public void setShown(boolean isShown) {
        if(isShown) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }

    }

    /**
     * Unlike setRightButton, this has no null check, so onFinishInflate must have run first.
     */
    public void showProgress() {
        this.rightButton.setVisibility(GONE);
        this.progressBar.setVisibility(VISIBLE);
    }

    public void setTitleRes(int colorRes) {
        this.titleView.setNameTextColor(colorRes);
    }

    /**
     * Only affects a drawable set through setTitleBarBackground; before that call it does nothing.
     */
    public void setBackgroundAlpha(int alpha) {
        if(this.background != null) {
            this.background.setAlpha(alpha);
        }
    }

    /**
     * Binds the child views, then seeds the count from the stored preference
     * last_new_notification_count (0 if absent), so leftCountView shows the last known value
     * before any live update arrives.
     */
    protected void onFinishInflate() {
        this.leftButton = (ImageView)this.findViewById(R.id.titlebar_left_btn);
        this.leftCountView = (TextView)this.findViewById(R.id.titlebar_left_count);
        this.leftButton.setOnClickListener(new NotificationCenterClickListener(this));
        this.titleView = (BuddyNameView)this.findViewById(R.id.titlebar_title);
        this.rightButton = (ImageView)this.findViewById(R.id.titlebar_right_btn);
        this.progressBar = (ProgressBar)this.findViewById(R.id.titlebar_prog);
        this.onNotificationCountChanged(MLPreferenceUtils.getInt2(this.getContext(), "last_new_notification_count", 0));
        super.onFinishInflate();
    }

}
