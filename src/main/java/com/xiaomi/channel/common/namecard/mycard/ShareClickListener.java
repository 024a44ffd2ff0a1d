/*
 * Handles the share button: after recording a usage statistic, it looks up the application's
 * third-party SNS type. If the activity's buddy entry is already bound to that service it calls
 * loadBarcode; otherwise it starts account binding and loads no barcode on this click.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.view.View;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.sns.SnsUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

class ShareClickListener implements View.OnClickListener {
    final MyCardActivity activity;

    ShareClickListener(MyCardActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        StatisticUtils.recordStatistic(this.activity, 2233);

        CommonApplication app = AppGlobals.getApplication();
        String type = app.getThirdPartyType();
        if (SnsUtils.isSnsBound(this.activity.buddyEntry, type)) {
            this.activity.loadBarcode();
        }
        else {
            app.getSnsManager().bindAccount(this.activity, type);
        }
    }
}
