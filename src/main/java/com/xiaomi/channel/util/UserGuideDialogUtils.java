/*
 * Builds a transparent full-screen dialog holding one text bubble for each GuideItem, each placed
 * in a FrameLayout by gravity and margins, and keeps it in the static guideDialog. showGuide
 * always dismisses the previous guide before creating a new one. dismissGuide clears the field
 * before dismissing, so the field only ever refers to the latest dialog. The other show and
 * dismiss methods forward unchanged.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the first-use guide bubbles over an activity in one full-screen dialog; a touch anywhere
 * dismisses it. Only one guide dialog is shown at a time.
 */
public class UserGuideDialogUtils {

    /**
     * The guide dialog on screen, or null. Access is not synchronized, so calls belong on the UI
     * thread, like any dialog work.
     */
    static Dialog guideDialog;

    public static void showGuide(List<GuideItem> items, Activity activity) {
        // Dismissing first keeps at most one guide tracked; otherwise an earlier dialog would stay
        // on screen with nothing pointing at it.
        dismissGuide();
        FrameLayout root = new FrameLayout(activity);
        for (GuideItem item : items) {
            TextView bubble = new TextView(activity);
            bubble.setText(item.textResId);
            bubble.setBackgroundResource(item.backgroundResId);
            bubble.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The case number comes from GuideItemPositionSwitchMap's table, indexed by the
            // position's ordinal. A null position throws NullPointerException, and a number with
            // no case leaves the bubble with default placement and no margins.
            switch (GuideItemPositionSwitchMap.caseByOrdinal[item.position.ordinal()]) {
                case 1:
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    // Margins count from the edges the gravity names: in this left-top case,
                    // marginX 20 and marginY 40 put the bubble 20 px from the left and 40 px from
                    // the top.
                    params.leftMargin = item.marginX;
                    params.topMargin = item.marginY;
                    break;
                case 2:
                    params.gravity = Gravity.RIGHT | Gravity.TOP;
                    params.rightMargin = item.marginX;
                    params.topMargin = item.marginY;
                    break;
                case 3:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    params.leftMargin = item.marginX;
                    params.bottomMargin = item.marginY;
                    break;
                case 4:
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    params.rightMargin = item.marginX;
                    params.bottomMargin = item.marginY;
                    break;
                case 5:
                    // The centred cases ignore marginX; only the top or bottom margin applies.
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    params.topMargin = item.marginY;
                    break;
                case 6:
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    params.bottomMargin = item.marginY;
                    break;
            }
            root.addView(bubble, params);
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        // The translucent theme, together with a transparent window background, leaves the
        // activity visible behind the bubbles.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the root closes the guide, and returning true consumes
                // the touch.
                dismissGuide();
                return true;
            }
        });
        dialog.setOnDismissListener(new GuideDismissListener());
        guideDialog = dialog;
        dialog.show();
    }

    public static void showGuideDialog(List<GuideItem> items, Activity activity) {
        showGuide(items, activity);
    }

    public static void showGuides(List<GuideItem> items, Activity activity) {
        showGuide(items, activity);
    }

    public static void dismissGuide() {
        if (guideDialog != null) {
            Dialog dialog = guideDialog;
            // The field is cleared before dismiss, so if dismiss leads back into dismissGuide,
            // that call finds null and returns at once.
            guideDialog = null;
            // isShowing prevents dismissing a dialog that was never shown or is already gone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static void dismissGuideDialog() {
        dismissGuide();
    }

    /**
     * Where a guide bubble sits on the screen; its margins count from that corner or edge.
     */
    public enum GuideItemPosition {
        GUIDE_ITEM_POS_LEFT_TOP,
        GUIDE_ITEM_POS_RIGHT_TOP,
        GUIDE_ITEM_POS_LEFT_BOTTOM,
        GUIDE_ITEM_POS_RIGHT_BOTTOM,
        GUIDE_ITEM_POS_CENTER_TOP,
        GUIDE_ITEM_POS_CENTER_BOTTOM
    }

    /**
     * One guide bubble: its text, its bubble drawable, and where it sits.
     */
    public static class GuideItem {
        public final int textResId;
        public final int backgroundResId;
        public final GuideItemPosition position;
        // margins in pixels from the edges named by the position
        public final int marginX;
        public final int marginY;

        public GuideItem(int textResId, int backgroundResId,
                GuideItemPosition position, int marginX, int marginY) {
            this.textResId = textResId;
            this.backgroundResId = backgroundResId;
            this.position = position;
            this.marginX = marginX;
            this.marginY = marginY;
        }
    }
}
