/*
 * Turns a list of hand-write entrance items into tile views for a horizontal paging control, two
 * rows by five columns unless given otherwise. Each tile is built on demand by createPageView. It
 * inflates the item layout, stores the tile's icon and selection-background views back on the
 * item, and marks the tile selected when the item's index matches the host activity's current
 * index for this adapter's mode. Mode 0 draws a rounded colour swatch, mode 1 shows the item's
 * image, and mode 2 its icon.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.List;

class HandWriteEntranceAdapter extends HorizontalPagingControl.HorSlipContentAdapter {
  public static final int MODE_BLURRED = 0;
  public static final int MODE_IMAGE = 1;
  public static final int MODE_ICON = 2;
  
  final AbstractHandWriteActivity hostActivity;
  private List<AbstractHandWriteActivity.HandWriteEntranceItem> entranceItems;
  private int mode;
  private static final int DEFAULT_ROWS = 2;
  private static final int DEFAULT_COLUMNS = 5;
  
  public HandWriteEntranceAdapter(AbstractHandWriteActivity hostActivity,   
      Context context, List<AbstractHandWriteActivity.HandWriteEntranceItem> entranceItems, int mode)
  {
    // Passes -1 as the page margin when none is given.
    this(hostActivity, context, entranceItems, mode, 
        DEFAULT_ROWS, DEFAULT_COLUMNS, -1);
  } 
  
  public HandWriteEntranceAdapter(AbstractHandWriteActivity hostActivity,   
      Context context, List<AbstractHandWriteActivity.HandWriteEntranceItem> entranceItems, int mode, int pageMargin)
  {
    this(hostActivity, context, entranceItems, mode, DEFAULT_ROWS, DEFAULT_COLUMNS, pageMargin);
  } 
  
  public HandWriteEntranceAdapter(AbstractHandWriteActivity hostActivity, Context context, 
      List<AbstractHandWriteActivity.HandWriteEntranceItem> entranceItems, int mode, int rowNum, int colNum, int pageMargin)
  {
      super(context, rowNum, colNum, pageMargin);
      this.hostActivity = hostActivity;
      this.entranceItems = entranceItems;
      this.mode = mode;
      setLayoutParams(
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
              ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  private View createEntranceView(AbstractHandWriteActivity.HandWriteEntranceItem info)
  {
      View entranceView =
        LayoutInflater.from(this.hostActivity).inflate(
            LayoutIds.handWriteEntranceItem, null);
      ImageView imageView = (ImageView) entranceView
              .findViewById(IdRes.entranceIcon);
      ImageView selectBackgroundView = (ImageView) entranceView
        .findViewById(IdRes.entranceSelectBackground);
      // The item keeps references to the views of the tile built last, so building a tile again
      // replaces them.
      info.iconView = imageView;
      info.view = selectBackgroundView;
      // Items whose resId is zero or less get no image and keep their old selected flag, but still
      // receive a click listener.
      if (info.resId > 0)
      {
          if (this.mode == MODE_BLURRED) {
            // A currentMode of 1 picks the graffiti colour index; any other value picks the gest
            // one.
            if (hostActivity.currentMode == 1) {
              updateSelectionBackground(hostActivity.graffitiColorIndex, selectBackgroundView, info);
            } else {
              updateSelectionBackground(hostActivity.gestColorIndex, selectBackgroundView, info);
            }
              // The swatch is an 80 by 80 bitmap filled with the colour resource, then rounded
              // with a corner radius of 15.
              Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_4444);
              Canvas canvas = new Canvas(bitmap);
              Paint paint = new Paint();
              paint.setColor(this.hostActivity.getResources()
                      .getColor(info.resId));
              canvas.drawRect(0, 0, 80, 80, paint);
              // If rounding runs out of memory, the icon view is left without an image.
              try {
                imageView.setImageBitmap(CommonUtils.getRoundedCornerBitmap(bitmap, 15.0F));
              } catch (java.lang.OutOfMemoryError e) {
                
              }
          } else if (this.mode == MODE_IMAGE) {
            if (hostActivity.currentMode == 1) {
              updateSelectionBackground(hostActivity.graffitiBackgroundIndex, selectBackgroundView, info);
            } else {
              updateSelectionBackground(hostActivity.gestBackgroundIndex, selectBackgroundView, info);
            }
              imageView.setImageResource(info.resId);
          } else if (this.mode == MODE_ICON) {
            updateSelectionBackground(hostActivity.stampTypeIndex, selectBackgroundView, info);
              imageView.setImageResource(info.resId);
          }
      }
      entranceView.setOnClickListener(new EntranceItemClickListener(HandWriteEntranceAdapter.this, info));
      return entranceView;
  }
  
  private void updateSelectionBackground(int selectionIndex, ImageView selectBackgroundView, AbstractHandWriteActivity.HandWriteEntranceItem info) {
    // Sets both the background drawable and info.selected, so the flag and the visible state stay
    // in step; for example, index 3 against info.index 3 marks the tile selected.
    if (selectionIndex == info.index) {
      selectBackgroundView.setBackgroundResource(DrawableResources.entranceSelected);
      info.selected = true;
    } else {
      selectBackgroundView.setBackgroundResource(DrawableResources.entranceUnselected);
      info.selected = false;
    }
  }

  @Override
  public int getItemCount() {
    // The page count comes straight from the list size.
    return entranceItems.size();
  }

  @Override
  public View createPageView(int index) {
    // The index must lie within the item list, since it is used directly as a list position.
    return createEntranceView(entranceItems.get(index));
  }
}
