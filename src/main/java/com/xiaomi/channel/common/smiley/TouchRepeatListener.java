/*
 * Touch handler for a delete key: a press shows the pressed look and schedules a RepeatRunnable
 * that, after 700 ms, sends backspace every 50 ms while the key stays pressed. A release sends one
 * more backspace, and release or cancel restores the normal look, clears the pressed state and
 * records a statistic.
 */
package com.xiaomi.channel.common.smiley;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.utils.StatisticUtils;

class TouchRepeatListener implements View.OnTouchListener {
    final SmileyDownloadPanel picker;
    /**
     * Latest event seen; RepeatRunnable compares its down time with the one it was scheduled for.
     */
    MotionEvent lastEvent;

    TouchRepeatListener(SmileyDownloadPanel picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView icon = (ImageView) v.findViewById(IdRes.delete_icon);
        lastEvent = event;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            v.setPressed(true);
            v.setBackgroundResource(DrawableResources.delete_key_bg_pressed);
            icon.setImageResource(DrawableResources.delete_key_icon_pressed);
            v.postDelayed(new RepeatRunnable(this, v, event.getDownTime()), 700);
            break;
        }
        case MotionEvent.ACTION_UP: {
            picker.sendBackspace();
        }
        // falls through to reset the key state
        case MotionEvent.ACTION_CANCEL: {
            icon.setImageResource(DrawableResources.delete_key_icon_normal);
            v.setBackgroundResource(DrawableResources.delete_key_bg_normal);
            v.removeCallbacks(null);
            // Clearing the pressed state ends a running repeat, since RepeatRunnable checks
            // isPressed before each send.
            v.setPressed(false);
            StatisticUtils.recordStatistic(picker.getContext(), 2388);
            break;
        }
        default:
            break;
        }
        // Returning true consumes every event, so the key keeps receiving the later UP or CANCEL.
        return true;
    }
}
