/*
 * Opens the theme chooser when clicked, after recording a usage statistic. It passes the
 * activity's buddy entry and current theme index and starts the chooser for a result with request
 * code 0, which ThemeConfirmClickListener answers with a "themeIndex" extra.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.utils.StatisticUtils;

class ChooseThemeClickListener implements View.OnClickListener {
    final MyCardActivity activity;
    
    ChooseThemeClickListener(MyCardActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        StatisticUtils.recordStatistic(this.activity, 2234);
        Intent intent = new Intent(this.activity, MyCardChooseThemeActivity.class);
        intent.putExtra("MY_BED", this.activity.buddyEntry);
        intent.putExtra("currentThemeIndex", this.activity.themeIndex);
        this.activity.startActivityForResult(intent, 0);
    }
}
