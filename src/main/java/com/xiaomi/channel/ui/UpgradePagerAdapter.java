/*
 * Builds the pages of the upgrade introduction pager. The constructor picks three image pages or
 * none, depending on CommonUtils.shouldShowUpgradeIntro, and getItemCount adds one closing page.
 * For a given index, createPageView inflates either an image page or the last page. Clicking an
 * image page advances the pager through UpgradeNextClickListener, while the last page and its
 * enter button finish the activity.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.controls.HorizontalPagingControl;
import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel_mface.R;

class UpgradePagerAdapter extends HorizontalPagingControl.HorSlipContentAdapter {
    final UpgradeIntroductionActivity activity;
    /**
     * Background drawables for the image pages, indexed by page number; the last page has its own
     * drawable and is not listed here.
     */
    private int[] pageImages;

    public UpgradePagerAdapter(
            UpgradeIntroductionActivity activity, Context ctx, int itemCount, int pagingLayoutType) {
        super(ctx, itemCount, pagingLayoutType);
        this.activity = activity;
        if (CommonUtils.shouldShowUpgradeIntro(ctx)) {
            pageImages = new int[]{
                    R.drawable.upgrade_001,
                    R.drawable.upgrade_002,
                    R.drawable.upgrade_003,
            };
        } else {
            pageImages = new int[0];
        }
    }

    /**
     * Adds one 100dp square animated image to layout, offset vMargin dp from the top and hMargin
     * dp from the side named by gravity.
     */
    private void addPageImage(
            FrameLayout layout, int hMargin, int vMargin, int gravity,
            int rawDataId) {
        MultiTouchView imageView = new MultiTouchView(activity);
        int w = DisplayUtils.dipToPx(100.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w);
        params.gravity = gravity;
        imageView.setLayoutParams(params);

        // This casts the params object set just above, so the margins change that same object.
        // hMargin goes on the left for LEFT, on the right for RIGHT, and nowhere for any other
        // gravity.
        FrameLayout.MarginLayoutParams marginParams = (FrameLayout.MarginLayoutParams) imageView.getLayoutParams();
        marginParams.setMargins(
                (gravity == Gravity.LEFT) ? DisplayUtils.dipToPxForContext(activity, hMargin) : 0,
                DisplayUtils.dipToPxForContext(activity, vMargin),
                (gravity == Gravity.RIGHT) ? DisplayUtils.dipToPxForContext(activity, hMargin) : 0, 0);
        layout.addView(imageView);
        // The raw resource is tagged as a GIF and is loaded after the view has joined the layout.
        imageView.setMeta(new BaseMeta(rawDataId, "image/gif"), null);
        imageView.loadRawData();
        imageView.setKeepBounds(true);
    }

    @Override
    protected int getItemCount() {
        // The closing page is always present, so the count is 4 with the intro images and 1
        // without them.
        return pageImages.length + 1;
    }

    @Override
    protected View createPageView(int page) {
        View pageView;
        // Indexes below pageImages.length are image pages; the single index past them is the last
        // page.
        if (page < pageImages.length) {
            FrameLayout inflatedView = (FrameLayout) LayoutInflater
                    .from(activity).inflate(R.layout.upgrade_tips_common_page, null);
            pageView = inflatedView;
            pageView.setLayoutParams(new FrameLayout.LayoutParams(
                    activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight()));
            final ImageView upperBg = (ImageView) inflatedView.findViewById(R.id.upper_bg);
            final FrameLayout dynamicContainer = (FrameLayout) inflatedView.findViewById(R.id.dynamic_container);
            dynamicContainer.removeAllViews();
            // Only the second page, index 1, gets the three animated images, placed at tops of 13,
            // 131 and 205 dp on the left, right and left sides.
            if (page == 1) {
                //Add special view:
                dynamicContainer.setVisibility(View.VISIBLE);
                addPageImage(dynamicContainer, 57, 13, Gravity.LEFT,
                        R.drawable.animemoji_17_01);
                addPageImage(dynamicContainer, 57, 131, Gravity.RIGHT,
                        R.drawable.animemoji_9_02);
                addPageImage(dynamicContainer, 57, 205, Gravity.LEFT,
                        R.drawable.animemoji_16_03);

            } else {
                dynamicContainer.setVisibility(View.GONE);
            }
            Bitmap bm = BitmapFactory.decodeResource(
                    activity.getResources(), pageImages[page]);
            upperBg.setImageBitmap(bm);
            // The height is scaled to keep the bitmap's aspect ratio at full screen width, using
            // integer math. For example, a 720x400 bitmap on a 1080-pixel-wide screen gets
            // 400*1080/720 = 600.
            upperBg.setLayoutParams(new LinearLayout.LayoutParams(
                    activity.getWindowManager().getDefaultDisplay().getWidth(),
                    bm.getHeight() * activity.getWindowManager().getDefaultDisplay().getWidth() / bm.getWidth()));

            // Handle click event.
            pageView.setOnClickListener(new UpgradeNextClickListener(this));
        } else {
            pageView = LayoutInflater.from(activity).inflate(R.layout.upgrade_tips_last_page, null);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(
                    activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight()));
            final ImageView upperBg = (ImageView) pageView.findViewById(R.id.upper_bg);
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.upgrade_last);
            upperBg.setImageBitmap(bm);
            upperBg.setLayoutParams(new FrameLayout.LayoutParams(
                    activity.getWindowManager().getDefaultDisplay().getWidth(),
                    bm.getHeight() * activity.getWindowManager().getDefaultDisplay().getWidth() / bm.getWidth()));

            Button enterButton = (Button) pageView.findViewById(R.id.last_page_enter);
            enterButton.setOnClickListener(new UpgradeEnterClickListener(this));
            // The enter button and a click anywhere else on the page both finish the activity.
            pageView.setOnClickListener(new UpgradeFinishClickListener(this));
        }
        return pageView;
    }
}
