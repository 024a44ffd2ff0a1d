/*
 * Supplies the introduction pages to the horizontal pager. When the introduction is enabled there
 * are five image pages, otherwise none, and a final page is added in both cases. Tapping an image
 * page advances the pager. The final page's enter button and background tap finish the activity or
 * show loading through their own listeners, which read the activity's shared views and flags.
 */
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
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class IntroductionPagerAdapter
  extends HorizontalPagingControl.HorSlipContentAdapter
{
  final IntroductionActivity activity;
  private int[] pageImages;
  
  public IntroductionPagerAdapter(IntroductionActivity activity, Context context, int columns, int rows)
  {
    super(context, columns, rows);
    this.activity = activity;
    if (CommonUtils.isIntroductionEnabled(context))
    {
      this.pageImages = new int[] { R.drawable.newhand_001, R.drawable.newhand_002, R.drawable.newhand_003, R.drawable.newhand_004, R.drawable.newhand_005 };
      return;
    }
    // An empty array makes getItemCount return 1, so only the final page is shown.
    this.pageImages = new int[0];
  }
  
  @Override
  protected View createPageView(int position)
  {
    View pageView;
    // Only the position just past the image list reaches the else branch, which builds the final
    // page layout.
    if (position < this.pageImages.length)
    {
      LinearLayout pageLayout = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.introduction_tips_item, null);
      pageView = pageLayout;
      pageLayout.setLayoutParams(new FrameLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight()));
      ImageView imageView = (ImageView)pageLayout.findViewById(R.id.upper_bg);
      Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), this.pageImages[position]);
      imageView.setImageBitmap(bitmap);
      // Scales the image to the full display width and keeps its aspect ratio. For example, a
      // 480x800 bitmap on a 720-wide display gets height 800*720/480 = 1200. Multiplying before
      // dividing avoids truncating the ratio to an integer.
      imageView.setLayoutParams(new LinearLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), bitmap.getHeight() * this.activity.getWindowManager().getDefaultDisplay().getWidth() / bitmap.getWidth()));
      pageLayout.setOnClickListener(new PageClickListener(this));
    }
    else
    {
      pageView = LayoutInflater.from(this.activity).inflate(R.layout.introduction_last_page, null);
      pageView.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight()));
      ImageView imageView = (ImageView)pageView.findViewById(R.id.upper_bg);
      Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.newhand_006);
      imageView.setImageBitmap(bitmap);
      imageView.setLayoutParams(new FrameLayout.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth(), bitmap.getHeight() * this.activity.getWindowManager().getDefaultDisplay().getWidth() / bitmap.getWidth()));
      ((Button)pageView.findViewById(R.id.last_page_enter)).setOnClickListener(new EnterButtonClickListener(this));
      pageView.setOnClickListener(new LastPageClickListener(this));
    }
    return pageView;
  }
  
  @Override
  protected int getItemCount()
  {
    // One extra slot for the final page: 6 pages when the introduction is enabled, 1 otherwise.
    return this.pageImages.length + 1;
  }
}
