/*
 * Touch handler for the draggable voice button. On down it locks orientation, shows both action
 * views and records where the finger hit the button. Moves drag the button within clamped bounds
 * and update the cancel hint. On up it restores orientation, hides the helper views and stops
 * recording, cancelling it when the finger is released in the cancel area or over either action
 * button, and then runs that button's action. Events that pass the storage checks go first to
 * voiceSession.handleTouch.
 */
package com.xiaomi.channel.ppl;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class VoiceTouchListener implements View.OnTouchListener {
    final PPLComposeActivity activity;

    int lastRawY;
    int lastRawX;
    int deltaX;
    int deltaY;
    int buttonWidth;
    int buttonHeight;
    WindowManager windowManager;
    /**
     * Finger position at ACTION_DOWN: x inside the button, and raw y minus the button's top.
     */
    int[] downOffset;
    Display display;
    /**
     * Screen size is read once in the constructor.
     */
    int screenWidth;
    int screenHeight;

    VoiceTouchListener(PPLComposeActivity pplComposeActivity) {
        activity = pplComposeActivity;
        downOffset = new int[]{0, 0};
        windowManager = activity.getWindowManager();
        display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //当开始录音或者滑动录音按钮时，判断是否有sd卡
        //如果sd卡不可用或已满，不响应后续的操作，toast提示
        if((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
        	if(CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardShared()) {
        		Toast.makeText(activity.getApplicationContext(), 
        				activity.getString(R.string.SDcard_tip_when_send_voice), Toast.LENGTH_SHORT).show();
        		// Returning true consumes the down or move here, so the voice session never sees
        		// it.
        		return true;
        	} else if(CommonUtils.isSdCardFull()) {
        		Toast.makeText(activity, R.string.SDcard_tip_is_full_when_voice, Toast.LENGTH_SHORT).show();
        		return true;
        	}
        }
        activity.voiceSession.handleTouch(v, event);

        // Masking removes the pointer index, so a pointer-up from a second finger matches case 6.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                PPLComposeActivity.lockOrientation(activity, activity);
                activity.recordHintText.setText(R.string.pls_talk);
                activity.leftActionView.setVisibility(View.VISIBLE);
                activity.rightActionView.setVisibility(View.VISIBLE);
                buttonWidth = v.getWidth();
                buttonHeight = v.getHeight();
                downOffset[0] = (int) event.getX();
                int rawY = (int) event.getRawY();
                downOffset[1] = rawY - v.getTop();
                break;

            case MotionEvent.ACTION_MOVE:
            case 6// ACTION_POINTER_UP:
                    :
                PPLComposeActivity.updateCancelHint(activity, (int) event.getRawX(), (int) event.getRawY());
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                // The button's new left and top come from subtracting the down offset from the raw
                // finger position.
                deltaX = lastRawX - downOffset[0];
                deltaY = lastRawY - downOffset[1];

                // 限制拖放到屏幕边界
                deltaX = deltaX < -50 ? -50 : deltaX; // 左边界，往左拖

                // 右边界有偏差，往左拖
                deltaX = deltaX > screenWidth - buttonWidth + 50 ? screenWidth - buttonWidth + 50 : deltaX;

                // Example: on a 1280-pixel-high screen with a 100-pixel-high button, top stays
                // between 1280 / 2 - 120 = 520 and 1280 - 100 = 1180, while left may range from
                // -50 to screenWidth - buttonWidth + 50.
                deltaY = deltaY < screenHeight / 2 - 120 ? screenHeight / 2 - 120 : deltaY; // 上边界，往上拖
                deltaY = deltaY > screenHeight - buttonHeight ? screenHeight - buttonHeight : deltaY; // 底边界，往下拖

                v.layout(deltaX,
                        deltaY,
                        deltaX + buttonWidth,
                        deltaY + buttonHeight);
                v.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                activity.setRequestedOrientation(activity.originalOrientation);
                activity.leftArrowView.setVisibility(View.INVISIBLE);
                activity.rightArrowView.setVisibility(View.INVISIBLE);
                activity.leftActionView.setVisibility(View.INVISIBLE);
                activity.rightActionView.setVisibility(View.INVISIBLE);
                // A release over the cancel area or either action button cancels the recording; a
                // release over a button then also runs that button's action after stopRecording.
                boolean cancel = false;
                if (activity.isInCancelArea((int) event.getRawX(),
                        (int) event.getRawY())) {
                    cancel = true;
                } else if (activity.isOverFirstButton((int) event.getRawX(),
                        (int) event.getRawY())) {
                    cancel = true;
                } else if (activity.isOverSecondButton((int) event.getRawX(),
                        (int) event.getRawY())) {
                    cancel = true;
                }

                activity.voiceSession.stopRecording(cancel);
                if (activity.isOverFirstButton((int) event.getRawX(),
                        (int) event.getRawY())) {
                    activity.onFirstButtonAction();
                } else if (activity.isOverSecondButton((int) event.getRawX(),
                        (int) event.getRawY())) {
                    activity.onSecondButtonAction();
                }

                break;
        }
        // Every event that reaches this point is consumed, so the view's own click handling never
        // receives it.
        return true;
    }
}
