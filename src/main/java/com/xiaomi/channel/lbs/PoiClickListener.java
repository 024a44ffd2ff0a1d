/*
 * Handles a tap on a POI row. For a POI with a positive score, the stored "Current_Miliao_Scores"
 * setting (0 if unset) is compared with that score, and a confirm dialog is shown whose texts and
 * action depend on the comparison. For a score of 0 or less, the loading screen for the POI opens
 * at once and the list closes.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.ui.bigGroup.IEvent;
import com.xiaomi.channel.util.AlertDialogUtil;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

class PoiClickListener implements View.OnClickListener {
        final PoiListAdapter adapter;
        final LbsUtils.POI poi;

        PoiClickListener(PoiListAdapter adapter, LbsUtils.POI poi) {
            this.adapter = adapter;
            this.poi = poi;
        }

        @Override
        public void onClick(View view) {
            if (poi.score > 0) {
                String msg = null;
                String positive = null;
                String negative = null;
                IEvent<Void> action = null;
                // Equal values count as enough. For example, a stored 20 against a POI score of 20
                // takes the first branch with StartLoadingEvent, while 10 against 20 takes the
                // second branch with OpenMiliEvent.
                if (MLPreferenceUtils.getSettingInt(adapter.activity, "Current_Miliao_Scores", 0) >= poi.score) {
                    msg = adapter.activity.getString(R.string.lbs_cost_mili, poi.score);
                    positive = adapter.activity.getString(R.string.lbs_cost_mili_go);
                    negative = adapter.activity.getString(R.string.lbs_cost_mili_canel);
                    action = new StartLoadingEvent(this);
                } else {
                    msg = adapter.activity.getString(R.string.lbs_cost_mili_2);
                    positive = adapter.activity.getString(R.string.lbs_cost_mili_how);
                    negative = adapter.activity.getString(R.string.lbs_cost_mili_canel_2);
                    action = new OpenMiliEvent(this);
                }
                // The title is empty, and the chosen IEvent is passed as the last argument. The
                // branch above only decides the three texts and that action.
                AlertDialogUtil.showConfirmDialog(adapter.activity,
                        "",
                        msg,
                        positive,
                        negative,
                        null,
                        action);
            } else {
                // Builds the same intent as StartLoadingEvent: EXTRA_LOADING_NEARBY is false, and
                // the POI's id and name are added. Finishing the list activity takes it off the
                // back stack.
                Intent intent = new Intent(adapter.activity, NearbyLoadingActivity.class);
                intent.putExtra("EXTRA_LOADING_NEARBY", false);
                intent.putExtra("extra_districtid", poi.id);
                intent.putExtra("EXTRA_POI_NAME", poi.name);
                adapter.activity.startActivity(intent);
                adapter.activity.finish();
            }
        }
    }
