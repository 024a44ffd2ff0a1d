package com.xiaomi.channel.ui.bigGroup;

class MemberListEvent implements IEvent<Void> {

    final GroupSettingActivity activity;

    final ICallBack callback;

    MemberListEvent(GroupSettingActivity activity, ICallBack callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object handle(Void... param) {
        // Returns true at once; the member list arrives later through the callback.
        activity.getGroupDataHelper().callGroupMethod(activity.groupId, activity.myJid,
                        "member", callback, activity);
        return true;
    }
}
