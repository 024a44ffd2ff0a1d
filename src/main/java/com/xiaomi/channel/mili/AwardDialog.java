/*
 * Shows the dialog for a won award. The constructor parses the award JSON into AwardInfo and picks
 * a bundled icon from the type and subtype. It loads the remote picture over that icon when one is
 * given, sizes the layout to the screen, and builds a share text stamped with the current time.
 * AwardDialogListener reads this dialog's package-visible fields when a click arrives, so the
 * constructor sets them all before it attaches the listener.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AwardDialog extends Dialog {

  private AwardDialogListener listener;
  private AwardInfo awardInfo;
  SmartImageView awardIcon;
  private int awardIconRes = R.drawable.integral_prize_jb;
  private DismissCallback callback;
  Activity activity;
  private DisplayMetrics metrics = new DisplayMetrics();
  /**
   * Checkbox state passed in at construction; the listener compares it with the live checkbox to
   * choose between sharing and binding an account.
   */
  boolean selectChecked;
  CheckBox selectCheckBox;
  private TextView detailsButton;

  String shareText;

  private static final int PADDING_DP = 20;

  public AwardDialog(final Activity activity, final int theme, final JSONObject awardJson,
                     final DismissCallback callback, final boolean selectChecked) {
    super(activity, theme);
    // The content view must be set first; the findViewById calls below depend on it.
    this.setContentView(R.layout.mili_award_dialog);

    this.awardInfo = new AwardInfo(awardJson);
    this.activity = activity;
    this.callback = callback;
    this.selectChecked = selectChecked;
    this.selectCheckBox = (CheckBox) this.findViewById(R.id.select_check_box);
    this.selectCheckBox.setChecked(this.selectChecked);
    this.detailsButton = (TextView) this.findViewById(R.id.details_btn);
    activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    // Runs before the icon loads because awardIconRes is both the placeholder for the remote
    // picture and the image used when there is none.
    this.chooseIconRes(this.awardInfo.type, this.awardInfo.subtype);
    this.awardIcon = (SmartImageView) this.findViewById(R.id.award_icon);
    // The remote picture is used only when a pic URL was given and image loading is enabled; it is
    // drawn with rounded corners.
    if (!TextUtils.isEmpty(awardInfo.pic) && !CommonUtils.isImageLoadingDisabled()) {
      this.awardIcon.setImageUrl(awardInfo.pic, Integer.valueOf(this.awardIconRes), new com.loopj.android.image.RoundedCornerProcessor());
    } else {
      this.awardIcon.setImageResource(this.awardIconRes);
    }

    // 获取最外层的LinearLayout
    final LinearLayout container = (LinearLayout) this.findViewById(R.id.container);
    // 获取LinearLayout去设置宽度
    final ViewGroup.LayoutParams containerParams = container.getLayoutParams();
    // dp to px
    containerParams.width = (int) (this.metrics.widthPixels - PADDING_DP * 2 * this.metrics.density);
    container.setLayoutParams(containerParams);

    // 设置iconview的大小
    final ViewGroup.LayoutParams params = this.awardIcon.getLayoutParams();
    // The icon view is sized from the bundled drawable's bitmap scaled to the display, even when a
    // remote picture replaces it, so the chosen resource must be a BitmapDrawable.
    final Bitmap bitmap = ((BitmapDrawable) (BitmapDrawable) activity
        .getResources().getDrawable(this.awardIconRes)).getBitmap();
    params.width = bitmap.getScaledWidth(this.metrics);
    params.height = bitmap.getScaledHeight(this.metrics);
    this.awardIcon.setLayoutParams(params);

    final long current = System.currentTimeMillis();
    // The kk pattern gives hours 1 to 24, and there are two spaces between the date and the time.
    final SimpleDateFormat format = new SimpleDateFormat(
        "yyyy-MM-dd  kk:mm:ss");
    final String currentText = format.format(new Date(current));
    String text = "";
    // Type 1 and the fallback branch insert the award title; type 4 inserts a fixed amount chosen
    // by subtype.
    if (1 == this.awardInfo.type) {
      text = activity.getString(
          R.string.mili_lottery_award_weibo_phone, this.awardInfo.title,
          currentText);
    } else if (4 == this.awardInfo.type) {
      // Subtypes 13, 14 and 15 give the amounts 3, 5 and 10; any other type 4 subtype leaves text
      // empty, so the share text is only the appended address.
      if (13 == this.awardInfo.subtype) {
        text = activity.getString(R.string.mili_lottery_award_weibo_midian_text, "3", currentText);
      } else if (14 == this.awardInfo.subtype) {
        text = activity.getString(R.string.mili_lottery_award_weibo_midian_text, "5", currentText);
      } else if (15 == this.awardInfo.subtype) {
        text = activity.getString(R.string.mili_lottery_award_weibo_midian_text, "10", currentText);
      }
    } else {
      text = activity.getString(R.string.mili_lottery_award_weibo_text,
          this.awardInfo.title, currentText);
    }
    // A fixed site address is appended directly after the text, with no separator.
    this.shareText = text + "http://www.social-app.example";

    this.listener = new AwardDialogListener(this);
    this.detailsButton.setOnClickListener(this.listener);
    this.selectCheckBox.setOnClickListener(this.listener);
  }

  public View getAwardIcon() {
    return this.awardIcon;
  }

  /**
   * The icon is set only for known type and subtype pairs. Any other pair leaves awardIconRes
   * unchanged, the award list's icon for other awards when nothing has set it yet.
   */
  public void chooseIconRes(final int type, final int subtype) {
    if (1 == type) {
      if (16 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_001;
      } else if (17 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_018;
      }
    } else if (2 == type) {
      if (11 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_002;
      } else if (12 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_003;
      }
    } else if (3 == type) {
      if (7 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_004;
      } else if (8 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_005;
      } else if (9 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_006;
      }
    } else if (4 == type) {
      if (13 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_010;
      } else if (14 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_011;
      } else if (15 == subtype) {
        this.awardIconRes = R.drawable.integral_prize_012;
      }
    }
  }

  public String getShareText() {
    return this.shareText;
  }

  /**
   * The dismiss callback runs after the default back handling; it is called without a null check,
   * so one must be supplied.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.callback.onDismiss();
  }
}
