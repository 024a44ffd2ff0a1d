/*
 * One click listener shared by the group settings views. It dispatches on the clicked view's id to
 * the matching GroupSettingActivity action: reloading info, join requests, editing description,
 * name or nickname, member and admin areas, background, clearing history, leaving the group or
 * changing the icon. Views with any other id are ignored.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel_mface.R;

class SettingsViewClickListener implements View.OnClickListener {
    final GroupSettingActivity activity;

    SettingsViewClickListener(GroupSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_setting_refresh_iv:
                activity.reloadGroupInfo();
                break;
            case R.id.group_setting_unmember_request_to_join:
                activity.showJoinRequest();
                break;
            case R.id.group_setting_group_description_area:
                activity.changeDescription();
                break;
            case R.id.group_setting_group_name_area:
                activity.changeGroupName();
                break;
            case R.id.group_setting_my_nickname_area:
                activity.changeNickname();
                break;
            case R.id.group_setting_group_member_area:
                activity.onMemberAreaClick();
                break;
            case R.id.group_setting_add_member_area:
                activity.onAddMemberClick();
                break;
            case R.id.group_setting_set_admin_area:
                activity.onAdminAreaClick();
                break;
            case R.id.group_setting_set_background_area:
                activity.chooseBackground();
                break;
            case R.id.group_setting_clear_hisotry:
                activity.clearHistory();
                break;
            // The back button only finishes the activity without asking, whereas the exit-group
            // view goes through confirmExitGroup first.
            case R.id.group_setting_back_btn:
                activity.finish();
                break;
            case R.id.group_setting_exit_group:
                activity.confirmExitGroup();
                break;
            case R.id.group_setting_icon_iv:
                activity.changeIcon();
                break;
        }
    }

}
