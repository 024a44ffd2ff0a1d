/*
 * Dialog button listener that saves the warning preference from a checkbox. The first time it
 * runs, it also shows the compose screen's two-item user guide.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

class WarnSwitchClickListener implements DialogInterface.OnClickListener {
	final CheckBox warnCheckBox;
	final PPLComposeActivity activity;

	WarnSwitchClickListener(PPLComposeActivity pplComposeActivity,CheckBox cb) {
		activity = pplComposeActivity;
		warnCheckBox = cb;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A checked box stores false under ppl_warn_switch, so the preference holds the opposite
		// of the checkbox state.
		MLPreferenceUtils.putBoolean(activity, "ppl_warn_switch", !warnCheckBox.isChecked());
		ArrayList<UserGuideDialogUtils.GuideItem> guideList = new ArrayList<UserGuideDialogUtils.GuideItem>();
    	// The first_ppl_compose key is written right after the guide is built, so later clicks
    	// skip it. Only the key's presence is checked, not its value.
    	if (!PreferenceUtils.containsKey(activity, "first_ppl_compose")) {
        	guideList.add(new UserGuideDialogUtils.GuideItem(R.string.ppl_newhand_compose_kan, R.drawable.newhand_pop_right_down,
                	UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_BOTTOM,
                	activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_right),
                	activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_bottom)));
        	// Both items use the same right and bottom dimensions and sit at opposite bottom
        	// corners.
        	guideList.add(new UserGuideDialogUtils.GuideItem(R.string.ppl_newhand_compose_huan, R.drawable.newhand_pop_left_down,
                	UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_BOTTOM,
                	activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_right),
                	activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_bottom)));
        	PreferenceUtils.putBoolean2(activity, "first_ppl_compose", true);
    	}
    	// The list is non-empty only when the guide was just built.
    	if (!guideList.isEmpty()) {
        	UserGuideDialogUtils.showGuideDialog(guideList, activity);
    	}

	}
	
}
