/*
 * Changes one member's role in the activity's group through BigGroupApi on a background thread,
 * then dismisses the given dialog on the main thread and toasts the outcome. On success it sets
 * the local role to 3 for "admin" or 2 for "member", clears the selection, saves the group info,
 * hides the edit layout and sends message 100 so that BigGroupMemberHandler reloads the members.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class ChangeMemberRoleTask extends AsyncTask {
    final BigGroupMemberActivity activity;
    final Dialog dialog;
    final String memberId;
    final String role;

    ChangeMemberRoleTask(BigGroupMemberActivity bigGroupMemberActivity, String memberId, String role, Dialog dialog) {
        this.activity = bigGroupMemberActivity;
        this.memberId = memberId;
        this.role = role;
        this.dialog = dialog;
    }

    /**
     * Called from doInBackground; the Boolean it returns becomes onRoleChanged's argument.
     */
    protected Boolean changeRole(Void... voidArr) {
        return new BigGroupApi(this.activity).processRequestSimple(this.activity.groupId, this.memberId, this.role);
    }

    protected void onRoleChanged(Boolean changed) {
        try {
            // A null dialog or one already closed is skipped.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // A null result throws here; the catch below logs it and no toast is shown.
            if (true == changed.booleanValue()) {
                ToastUtil.showToast(this.activity, R.string.group_member_operation_success);
                if ("admin".equals(this.role)) {
                    this.activity.selectedMember.setRole(3);
                } else if ("member".equals(this.role)) {
                    this.activity.selectedMember.setRole(2);
                }
                // If selectedMember was null, setRole above throws and the catch skips these
                // steps; otherwise the selection is cleared, so the next action needs a new one.
                this.activity.selectedMember = null;
                this.activity.saveGroupInfo();
                this.activity.editLayout.setVisibility(8);
                this.activity.handler.sendEmptyMessage(100);
                return;
            }
            ToastUtil.showToast(this.activity, R.string.group_member_operation_failed);
        } catch (Exception e) {
            MyLog.logException(e);
        }
    }

    protected Object doInBackground(Object[] objArr) {
        return changeRole((Void[]) objArr);
    }

    protected void onPostExecute(Object result) {
        onRoleChanged((Boolean) result);
    }
}
