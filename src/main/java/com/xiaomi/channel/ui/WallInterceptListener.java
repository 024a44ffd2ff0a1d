/*
 * Stops every pull-down refresh on the wall list to ask for confirmation first, because
 * canIntercept always returns true. The dialog's OK, Cancel and cancel handlers each hold this
 * listener so they can reach its list view and activity. The shown dialog is stored in menuDialog
 * so that the cancel path can dismiss it.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel_mface.R;

class WallInterceptListener implements PullDownRefreshListView.OnInterceptListener {

    final WallListActivity activity;
    final PullDownRefreshListView listView;
    final int dialogType;

    WallInterceptListener(WallListActivity wallListActivity, int dialogType, PullDownRefreshListView listView) {
        activity = wallListActivity;
        this.dialogType = dialogType;
        this.listView = listView;
    }

    @Override
    public boolean canIntercept() {
        return true;
    }

    @Override
    public void onIntercept() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        int messageRes;

        // A dialogType of 3 picks the message about clearing failed posts; any other value picks
        // the one about unsent posts.
        if (dialogType == 3) {
            messageRes = R.string.wall_pull_down_refresh_tips_clear_failed;
        } else {
            messageRes = R.string.wall_pull_down_refresh_tips_clear_unsent;
        }
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.ok_button, new WallDialogPositiveListener(this));
        builder.setNegativeButton(R.string.cancel, new WallDialogNegativeListener(this));
        builder.setOnCancelListener(new WallDialogCancelListener(this));
        activity.menuDialog = builder.show();
    }
}
