package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.controls.wheel.OnWheelChangedListener;
import com.xiaomi.channel.common.controls.wheel.WheelView;

public class CompleteDetailsInfoActivity$WheelAdapterChangeListener
  implements OnWheelChangedListener
{
  private int minYear;
  private int maxYear;
  private CompleteDetailsInfoActivity$Updater updater;
  private boolean isEndYear;

  public CompleteDetailsInfoActivity$WheelAdapterChangeListener(int minYear, int maxYear, CompleteDetailsInfoActivity$Updater updater, boolean isEndYear)
  {
    this.minYear = minYear;
    this.maxYear = maxYear;
    this.updater = updater;
    this.isEndYear = isEndYear;
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    // The index maxYear - minYear is exactly where buildYearLabels placed the label for both
    // wheels. Choosing it on the end wheel reports (true, 0), on the start wheel (false,
    // newValue). Any other index reports (true, newValue). Equal old and new values are ignored.
    if (oldValue != newValue)
      if (this.maxYear - this.minYear == newValue)
      {
        if (this.isEndYear)
        {
          this.updater.onYearChanged(true, 0);
        }
        else
          this.updater.onYearChanged(false, newValue); 
      }
      else {
        this.updater.onYearChanged(true, newValue);
      }
  }
}
