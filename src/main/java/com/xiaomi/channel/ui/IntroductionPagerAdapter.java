package com.xiaomi.channel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.controls.HorizontalPagingControl;
import com.xiaomi.channel.common.controls.HorizontalPagingControl$HorSlipContentAdapter;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

/**
 * Introduction pages: one per image, plus a final page with an enter button.
 */
class IntroductionPagerAdapter
  extends HorizontalPagingControl$HorSlipContentAdapter
{
  final IntroductionActivity activity;
  private int[] pageImages;
  
  public IntroductionPagerAdapter(IntroductionActivity paramIntroductionActivity, Context paramContext, int paramInt1, int paramInt2)
  {
    super(paramContext, paramInt1, paramInt2);
    this.activity = paramIntroductionActivity;
    if (CommonUtils.isIntroductionEnabled(paramContext))
    {
      this.pageImages = new int[] { R.drawable.newhand_001, R.drawable.newhand_002, R.drawable.newhand_003, R.drawable.newhand_004, R.drawable.newhand_005 };
      return;
    }
    // With the introduction disabled only the last page exists.
    this.pageImages = new int[0];
  }
  
  @Override
  protected View createPageView(int paramInt)
  {
    View localView;
    if (paramInt < this.pageImages.length)
    {
      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.introduction_tips_item, null);
      localView = localLinearLayout;
      // Each page fills the whole display.
      localLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight()));
      ImageView localImageView = (ImageView)localLinearLayout.findViewById(R.id.upper_bg);
      Bitmap localBitmap = BitmapFactory.decodeResource(this.activity.getResources(), this.pageImages[paramInt]);
      localImageView.setImageBitmap(localBitmap);
      // Height is scaled to keep the bitmap's aspect ratio at screen width: a 480x800 bitmap on a
      // 720-wide screen gets 800 * 720 / 480 = 1200.
      localImageView.setLayoutParams(new LinearLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), localBitmap.getHeight() * this.activity.getWindowManager().getDefaultDisplay().getWidth() / localBitmap.getWidth()));
      // Tapping an image page moves to the next page.
      localLinearLayout.setOnClickListener(new PageClickListener(this));
    }
    else
    {
      // Every index at or past the image count gets the last page.
      localView = LayoutInflater.from(this.activity).inflate(R.layout.introduction_last_page, null);
      localView.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight()));
      ImageView localImageView = (ImageView)localView.findViewById(R.id.upper_bg);
      Bitmap localBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.newhand_006);
      localImageView.setImageBitmap(localBitmap);
      localImageView.setLayoutParams(new FrameLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), localBitmap.getHeight() * this.activity.getWindowManager().getDefaultDisplay().getWidth() / localBitmap.getWidth()));
      ((Button)localView.findViewById(R.id.last_page_enter)).setOnClickListener(new EnterButtonClickListener(this));
      localView.setOnClickListener(new LastPageClickListener(this));
    }
    return localView;
  }
  
  @Override
  protected int getItemCount()
  {
    // One more than the number of images to count the last page, so at least 1.
    return this.pageImages.length + 1;
  }
}
