/*
 * A frame holding two stacked image views that take turns. Each showDrawable call sets the passed
 * pattern on the shared SwitcherAnimation, puts the new image in whichever view is not in front,
 * brings that view forward and starts the in animation on it while the other view gets the out
 * animation. visibleView tracks the front view and starts as view A, so the first image lands in
 * view B. The two children come from an inflated layout and are looked up at construction and
 * again after inflation from XML.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

public class AnimatedImageSwitcherView extends FrameLayout {

    public AnimatedImageSwitcherView(Context context) {
        super(context);
        initView(context);
    }

    public AnimatedImageSwitcherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedImageSwitcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private ImageView imageViewA;

    private ImageView imageViewB;

    private ImageView visibleView;

    // 对 Image 切换的处理
    SwitcherAnimation animation;

    private void initView(Context paramContext) {
        // Inflates the two child views and takes their references, so showDrawable also works when
        // the view is created in code and onFinishInflate never runs.
        inflate(paramContext, LayoutIds.animatedImageSwitcher, this);
        this.animation = new SwitcherAnimation();
        this.imageViewA = (ImageView) findViewById(IdRes.imageViewA);
        this.imageViewB = (ImageView) findViewById(IdRes.imageViewB);
        setVisibleView(this.imageViewA);
    }

    // 在 ImageViewA 进行展示
    private void showOnViewA(Drawable drawable) {
        imageViewA.setImageDrawable(drawable);
        setVisibleView(imageViewA);

        // The in animation starts before the out animation, both on the pattern set just before by
        // showDrawable.
        this.animation.startInAnimation(this.imageViewA);
        this.animation.startOutAnimation(this.imageViewB);
    }

    // 设置显示的image
    private void setVisibleView(ImageView paramImageView) {
        this.visibleView = paramImageView;
        // Reordering the children makes the newly filled view draw over the old one while both
        // animate.
        this.visibleView.bringToFront();
    }

    // 在 ImageViewB 进行展示
    private void showOnViewB(Drawable drawable) {
        imageViewB.setImageDrawable(drawable);
        setVisibleView(imageViewB);
        this.animation.startInAnimation(this.imageViewB);
        this.animation.startOutAnimation(this.imageViewA);
    }

    /**
     * 布局加载完成后获取两个 ImageView，并先显示第一个
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageViewA = (ImageView) findViewById(IdRes.imageViewA);
        this.imageViewB = (ImageView) findViewById(IdRes.imageViewB);
        setVisibleView(this.imageViewA);

    }

    /**
     * 对传入的drawable进行显示处理
     */
    public void showDrawable(Drawable drawable,
                             SwitcherAnimation.AnimationPattern animationPattern) {
        // A null drawable is only logged; it is still passed on and set, which leaves that view
        // empty.
        if (drawable == null) {
            Log.e("setImageDrawable", "null");
        }
        animation.setPattern(animationPattern);
        // Comparing against visibleView picks the view not on screen, so the outgoing image stays
        // visible during the switch.
        if (this.visibleView.equals(this.imageViewA)) {
            showOnViewB(drawable);
        }else{
            showOnViewA(drawable);
        }
    }
}
