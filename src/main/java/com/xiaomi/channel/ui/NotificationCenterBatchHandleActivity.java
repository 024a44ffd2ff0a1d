/*
 * Lets the user pick several pending notifications of one message type and act on them together.
 * onCreate copies matching items from the static NotificationCenterActivity.notificationItems into
 * messages. Each row click toggles the item's checkbox and its membership in selectedMessages, and
 * that set drives the title count, the select-all label and whether the accept and ignore buttons
 * are enabled. performBatchAction runs a BatchHandleTask only when the network is available. A
 * static flag tracks whether an instance is resumed, and the fling state decides when pending
 * images load.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

public class NotificationCenterBatchHandleActivity extends ListActivity implements AbsListView.OnScrollListener {

    public static final String EXTRA_NOTIFICATION_MSG_TYPE = "extra_notification_msg_type";

    /**
     * Static, so it reflects whichever instance was last resumed or paused. It is read through
     * isInForeground.
     */
    private static boolean resumed = false;

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    BatchNotificationListAdapter adapter;
    ArrayList<NotificationCenterActivity.NotificationMessageItemData> messages = new ArrayList<NotificationCenterActivity.NotificationMessageItemData>();
    ArrayList<NotificationCenterActivity.NotificationMessageItemData> selectedMessages = new ArrayList<NotificationCenterActivity.NotificationMessageItemData>();

    int messageType;
    private ImageView backButton;
    TextView titleView;
    TextView disagreeButton;
    TextView agreeButton;
    TextView selectAllButton;
    private View noContentArea;
    boolean scrolling = false;

    /**
     * loadPendingImages is called whenever scrolling leaves the fling state, in
     * onScrollStateChanged.
     */
    com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();

    /**
     * action and confirmMsgId pass unchanged to BatchHandleTask. With no network only a short
     * toast appears and no task is started.
     */
    final void performBatchAction(int action, int confirmMsgId) {
        if (CommonUtils.isNetworkAvailable(this)) {
            AsyncTaskUtils.execute(new BatchHandleTask(this, action, confirmMsgId), new Void[0]);
        } else {
            Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isInForeground() {
        return resumed;
    }

    void hideItemArea(NotificationCenterActivity.ViewHolder holder) {
        holder.text2.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageType = getIntent().getIntExtra(EXTRA_NOTIFICATION_MSG_TYPE, -1);
        // finish() does not return from onCreate, so the rest of setup still runs for a missing
        // type before the activity closes.
        if (messageType == -1) {
            finish();
        }

        // Only items of the requested type are kept, leaving out those whose status is 3, -3 or 4.
        // The original list order is preserved.
        for (NotificationCenterActivity.NotificationMessageItemData item : NotificationCenterActivity.notificationItems) {
            if (item.msgType == messageType
                    && item.status != 3
                    && item.status != -3
                    && item.status != 4) {
                messages.add(item);
            }
        }

        setContentView(R.layout.notification_center_batch_handle_activity);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);

        disagreeButton = (TextView) findViewById(R.id.btn_disagree);
        agreeButton = (TextView) findViewById(R.id.btn_agree);
        selectAllButton = (TextView) findViewById(R.id.select_all);
        noContentArea = findViewById(R.id.no_content_display_area);

        // The count starts at zero, since nothing is selected yet.
        titleView.setText(getString(R.string.notification_center_batch_handle_title,
                selectedMessages.size()));

        if (messages.isEmpty()) {
            noContentArea.setVisibility(View.VISIBLE);
        }

        adapter = new BatchNotificationListAdapter(this, this);
        getListView().setAdapter(adapter);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(this);

        backButton.setOnClickListener(new BatchCloseClickListener(this));

        // Both actions stay disabled until at least one item is selected.
        disagreeButton.setEnabled(false);
        agreeButton.setEnabled(false);

        disagreeButton.setOnClickListener(new BatchIgnoreClickListener(this));

        agreeButton.setOnClickListener(new BatchAcceptClickListener(this));

        selectAllButton.setOnClickListener(new NotificationSelectAllClickListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        NotificationCenterActivity.NotificationMessageItemData item = (NotificationCenterActivity.NotificationMessageItemData) view.getTag();
        // Rows whose view has no item tag are ignored.
        if (item == null) {
            return;
        }
        CheckBox cb = (CheckBox) view.findViewById(R.id.check_box);
        // The checkbox's current state, not the list, decides whether this click adds or removes
        // the item, so the two must stay in step. Example: with three messages and two selected,
        // clicking the unchecked third adds it. The count reaches 3, and the select-all label
        // switches to the unfollow text.
        boolean checked = cb.isChecked();
        if (!checked) {
            selectedMessages.add(item);
        } else {
            // remove drops the first entry equal to item.
            selectedMessages.remove(item);
        }
        cb.setChecked(!checked);
        titleView.setText(getString(R.string.notification_center_batch_handle_title,
                selectedMessages.size()));
        if (selectedMessages.size() < messages.size()) {
            selectAllButton.setText(R.string.select_all);
        } else {
            selectAllButton.setText(R.string.unfollow);
        }
        if (selectedMessages.isEmpty()) {
            disagreeButton.setEnabled(false);
            agreeButton.setEnabled(false);
        } else {
            disagreeButton.setEnabled(true);
            agreeButton.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * OnScrollListener requires this method, and nothing is done per scroll frame.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Only a fling sets scrolling. Idle or touch scrolling clears it and loads pending images.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            scrolling = true;
        } else {
            scrolling = false;
            imageLoader.loadPendingImages();
        }
    }

}
