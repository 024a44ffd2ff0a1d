/*
 * Starts a background fetch of the group's member list through the activity's group data helper,
 * keyed by group id and the user's jid. The result goes to the supplied callback, and handleEvent
 * returns true at once.
 */
package com.xiaomi.channel.ui.bigGroup;

class MemberListEvent implements IEvent<Void> {

    final GroupSettingActivity activity;

    final ICallBack callback;

    MemberListEvent(GroupSettingActivity activity, ICallBack callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object handleEvent(Void... param) {
        activity.getGroupDataHelper().fetchInBackground(activity.groupId, activity.myJid,
                        "member", callback, activity);
        return true;
    }
}
