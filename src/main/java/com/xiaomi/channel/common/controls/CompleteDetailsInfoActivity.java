/*
 * Screen for completing profile details: it shows the department name and an optional avatar from
 * the intent, plus two year wheels. onCreate loads the layout, readIntent stores the extras, and
 * initViews binds the views and calls setupWheels. Each wheel's labels come from buildYearLabels,
 * with one text label inserted among the years. A WheelAdapterChangeListener reports the picked
 * position to startYearUpdater or endYearUpdater. The confirm button starts disabled.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.wheel.ArrayWheelAdapter;
import com.xiaomi.channel.common.controls.wheel.WheelView;

import java.util.Calendar;
import com.xiaomi.channel.common.controls.wheel.OnWheelChangedListener;

public class CompleteDetailsInfoActivity extends Activity {

  public static final String RESPONSE_BEGIN_YEAR_EXTRA = "response_begin_year";
  public static final String DEPARTMENT_NAME_EXTRA = "department_name";
  public static final String RESPONSE_END_YEAR_EXTRA = "response_end_year";

  public static final int MODE_DETAILS = 1;
  /**
   * Used as a float so the column width keeps its fraction.
   */
  private static final float COLUMN_COUNT = 12.0F;

  private static final int MIN_YEAR = 1969;           // 最小的年份
  /**
   * The start wheel's label sits this many years before the current year.
   */
  private static final int YEAR_BUFFER = 2;           // 缓冲的年份

  private WheelView startYearWheel;                   // 左年份选择框
  private WheelView endYearWheel;                     // 右年份选择框

  private ImageView avatarView;                       // 头像

  private String departmentName;                      // 科系名称
  private TextView departmentView;                    // 科系
  TextView confirmButton;                             // 确认按钮

  String[] startYearLabels;                           // 左边选择框的选择区域
  String[] endYearLabels;                             // 右边选择框的选择区域
  private Uri photoUri = null;                        // 头像路径
  YearRangeState yearRangeState = new YearRangeState(this);

  // 年份选择框改变时的回调
  private Updater startYearUpdater = new StartYearUpdater(this);
  private Updater endYearUpdater = new EndYearUpdater(this);

  /**
   * 完善资料
   */
  private View.OnClickListener confirmListener = new CompleteDetailsConfirmListener(this);

  /**
   * 获得屏幕宽度的十二分之一
   * 
   */
  private float getColumnWidth(){
    // For example, a display 720 px wide gives 60.0.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels / COLUMN_COUNT;
  }

  /**
   * 读取参数
   * 
   * @param intent 页面传的intent
   */
  private void readIntent(Intent intent) {
    if (intent != null) {
      departmentName = intent.getStringExtra(DEPARTMENT_NAME_EXTRA);
      // The photo comes from the intent's data Uri. A null intent leaves both values null, which
      // hides the avatar.
      photoUri = intent.getData();
    }
  }

  /**
   * 根据参数，构造年份的字符串数组，从开始年起依次递增，在中间值的位置插入中间值的字符串，之后从中间值继续递增
   * 例如 开始 1990， 结束 1999， 中间 1993， 结果为 1990, 1991, 1992, 大学, 1993, 1994，1995, 1996, 1997, 1998
   * 
   * @param context 用来读取字符串
   * @param minYear 开始年
   * @param maxYear 结束年
   * @param startAt 中间值
   * @param middleRes 中间值的字符串资源
   * @return 年份的字符串数组，参数不合法时为null
   */
  private static String[] buildYearLabels(Context context, int minYear, int maxYear, int startAt,
      int middleRes) {
    // Returns null when minYear > maxYear or startAt < minYear. Otherwise the array holds maxYear
    // - minYear + 1 slots. For min 1, max 5, startAt 3, the result is 1, 2, label, 3, 4, so
    // maxYear itself never appears.
    int j = 0;
    String[] str;
    if ((minYear <= maxYear) && (startAt >= minYear)) {
      str = new String[maxYear - minYear + 1];
      int i;
      for (i = 0; i < startAt - minYear; i++) {
        str[i] = String.valueOf(minYear + i);
      }
      str[(startAt - minYear)] = context.getString(middleRes);
      // Moves i past the label slot, so the second loop writes startAt, startAt + 1, and so on.
      i++;
      for (; j < maxYear - startAt; j++) {
        str[(i + j)] = String.valueOf(minYear + i + j - 1);
      }
    } else {
      str = null;
    }
    return str;
  }

  /**
   * 页面布局
   */
  private void initViews() {

    // 获得一些View
    startYearWheel = ((WheelView) findViewById(IdRes.start_year_wheel));
    endYearWheel = ((WheelView) findViewById(IdRes.end_year_wheel));
    avatarView = ((ImageView) findViewById(IdRes.avatar));
    departmentView = ((TextView) findViewById(IdRes.department));
    confirmButton = ((TextView)findViewById(IdRes.confirm_button));

    // 按钮监听，背景，可否点击，颜色
    confirmButton.setOnClickListener(confirmListener);
    confirmButton.setBackgroundResource(DrawableResources.confirm_button_background);
    confirmButton.setEnabled(false);
    confirmButton.setTextColor(getResources().getColor(IdResources.confirm_disabled_text));

    // 没有头像时隐藏头像控件
    if (photoUri == null) {
      avatarView.setVisibility(View.GONE);
    } else {
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)avatarView.getLayoutParams();
      // Makes the avatar a square one column wide.
      int width = (int)getColumnWidth();
      lp.width = width;
      lp.height = width;
      avatarView.setLayoutParams(lp);
      avatarView.setImageURI(photoUri);
    }

    // 科系
    departmentView.setText(departmentName);

    // 设置年份选择框，最小为1969，最大为当前
    setupWheels();
  }
  
  /**
   * 初始化选择框数据
   */
  private void setupWheels() {
    Calendar instance = Calendar.getInstance();
    int currentYear = instance.get(Calendar.YEAR);

    // 构造年份的字符串集合，（1969，1970，1971，...）
    startYearLabels = buildYearLabels(this, MIN_YEAR, currentYear + 1, currentYear - YEAR_BUFFER, ResourceIds.start_year_label);
    endYearLabels = buildYearLabels(this, MIN_YEAR, currentYear, currentYear, ResourceIds.end_year_label);

    // 初始化左边选择框
    ArrayWheelAdapter<String> startYearAdapter = new ArrayWheelAdapter<String>(startYearLabels);
    startYearWheel.setAdapter(startYearAdapter);
    // Index Y-1971 is the label slot, so the start wheel opens on its label.
    startYearWheel.setCurrentItem(currentYear - MIN_YEAR - YEAR_BUFFER);
    // maxYear - minYear equals Y-1971, the label's index, so the listener can spot the label
    // position.
    startYearWheel.addChangingListener(new WheelAdapterChangeListener(1969, currentYear - YEAR_BUFFER, startYearUpdater, false));

    // 初始化右边选择框
    ArrayWheelAdapter<String> endYearAdapter = new ArrayWheelAdapter<String>(endYearLabels );
    endYearWheel.setAdapter(endYearAdapter);
    // Index Y-1969 is the last slot, which also holds the label.
    endYearWheel.setCurrentItem(currentYear - MIN_YEAR);
    endYearWheel.addChangingListener(new WheelAdapterChangeListener(MIN_YEAR, currentYear, endYearUpdater, true));
  }

  /**
   * 入口，在另外的页面，调用显示此页面
   */
  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(LayoutIds.complete_details_info);
    readIntent(getIntent());
    initViews();
  }


  /**
   * Told by a year wheel which position was picked, and whether it is a year at all.
   */
  public interface Updater
  {
    public void onYearChanged(boolean enabled, int position);
  }

  public static class WheelAdapterChangeListener
    implements OnWheelChangedListener
  {
    private int minYear;
    private int maxYear;
    private Updater updater;
    private boolean isEndYear;

    public WheelAdapterChangeListener(int minYear, int maxYear, Updater updater, boolean isEndYear)
    {
      this.minYear = minYear;
      this.maxYear = maxYear;
      this.updater = updater;
      this.isEndYear = isEndYear;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
      // Nothing is reported unless the position changed. On the label position, the end wheel
      // reports (true, 0) and the start wheel reports (false, position). Any other position
      // reports (true, position).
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
}
