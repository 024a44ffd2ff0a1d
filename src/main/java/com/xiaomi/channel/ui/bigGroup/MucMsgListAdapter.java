/*
 * Feeds the big-group message list view from a shared message list, allMessages, which
 * MucMessageCache changes under its own lock. The constructor and notifyDataSetChanged copy that
 * list into messages while holding the cache instance's lock, and every row reads only the copy.
 * Each row is a MucMsgListItem inflated from one layout. bindView decides the row's time divider
 * from the previous message and hands the row this adapter, the handler and the select mode. Voice
 * actions pass through to PlaybackManager, with audioPlayer as the observer built from the
 * constructor's handler.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.XMBitmapFactory.RefBitmap;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 大群消息列表的适配器
 */
public class MucMsgListAdapter extends BaseAdapter {

    private static final String TAG = "MessageListAdapter";

    // 拉取更多每次加载的数量
    private static final int LOAD_LIMIT = 50;
    /**
     * Five minutes in milliseconds, 300000; a message sent less than this after the one above it
     * has no time divider.
     */
    private static final long TIME_GAP_MS = 5 * 60 * 1000;
    /**
     * Read only by isAllSelected; set by the constructor and setHistoryExhausted.
     */
    private boolean historyExhausted = false;
    protected LayoutInflater inflater;
    /**
     * Ids of selected messages, cleared by beginReset and endReset and handed out live by
     * getSelectedIds.
     */
    private HashSet<Long> selectedIds;
    boolean resetting = false;
    public static interface OnDataSetChangedListener {
        void onDataSetChanged(MucMsgListAdapter adapter);

        void onDataSetReset(MucMsgListAdapter adapter);
    }

    public static interface OnDeleteMsgItemChangedListener {
        public void onDeleteItemChanged(MucMsgListAdapter adapter);
    }

    private HandlerObserver audioPlayer;
    private Handler handler;
    private boolean selectMode;
    /**
     * Largest send time among inbound messages bound so far; it only grows as rows are drawn.
     */
    private long latestTime = 0;

    private final BuddyEntry buddy;

    /**
     * Copy of allMessages that every row reads, replaced under the cache lock by the constructor
     * and notifyDataSetChanged.
     */
    private LinkedList<MucMessage> messages;

    private final LinkedList<MucMessage> allMessages;

    private View pendingView = null;

    private Pattern linkPattern;

    MucComposeMessageActivity activity;

    public MucMsgListAdapter(MucComposeMessageActivity activity, String category, Pattern linkPattern,
                             BuddyEntry buddy, boolean historyExhausted, LinkedList<MucMessage> allMessages) {

        // Requires a linked-type buddy; isGroupMember reports the same check.
        CommonUtils.assertTrue(buddy.isLinkedType());
        this.activity = activity;
        this.linkPattern = linkPattern;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allMessages = allMessages;
        // Copied under the cache instance's lock because the cache changes this list while holding
        // that lock.
        synchronized (MucMessageCache.getInstance()) {
            messages = new LinkedList<MucMessage>(allMessages);
        }

        // audioPlayer wraps this first handler; setHandler later changes only the handler given to
        // rows.
        handler = new AudioPlaybackHandler(this);
        audioPlayer = new HandlerObserver(handler);

        this.buddy = buddy;
        selectedIds = new HashSet<Long>();
        this.historyExhausted = historyExhausted;
    }

    // 移除该消息的语音播放请求
    public void deleteMessage(long msgId) {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.removeRequest(msgId);
    }

    // 添加或更新语音播放请求
    public void sendMessage(long msgId, long key, int state, String account,
                            String filePath, boolean autoAdd) {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.addOrUpdateRequest(msgId, key, state, filePath, account, audioPlayer, autoAdd);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void bindView(View view, Context context, MucMessage m, int position) {

        MucMsgListItem item = (MucMsgListItem) view;

        if (m != null) {
            item.setVisibility(View.VISIBLE);

            if (m.isInbound() && latestTime < m.getSendTime()) {
                latestTime = m.getSendTime();
            }

            // 需要显示时间的条件为距前面的时间超过5分钟.
            m.setTimeDivider(true);
            // The first row always keeps its divider. Example: a message sent 299 seconds after
            // the previous one is 299000 ms apart, below the gap, so its divider is removed;
            // exactly five minutes keeps it.
            if (position - 1 >= 0) {
                MucMessage preM = (MucMessage) messages.get(position - 1);
                if (preM != null) {
                    if (m.getSendTime() - preM.getSendTime() < TIME_GAP_MS) {
                        m.setTimeDivider(false);
                    }
                }
            }

            item.setHandler(handler);

            // A fresh listener is set on every bind, replacing whatever the reused row carried.
            item.deleteCheckBox.setOnCheckedChangeListener(new CheckedChangeNoopListener(this));

            item.setDeleteMode(selectMode);

            item.bindMessage(inflater, this, m);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    public void setHistoryExhausted(boolean historyExhausted) {
        this.historyExhausted = historyExhausted;
    }

    public boolean isReady() {
        return activity != null ? activity.isReady() : false;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return activity != null ? activity.getImageLoader() : null;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public Context getContext() {
        return activity;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void beginReset() {
        resetting = true;
        selectedIds.clear();
    }

    public boolean isResetting() {
        return resetting;
    }

    @Override
    public int getCount() {
        int rt = 0;
        if (messages != null) {
            rt = messages.size();
        }
        return rt;
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted by one here: position 0 returns null and position 3 returns
        // messages.get(2).
        int idx = position - 1;
        //如果在范围内并且deque中存在该对象，则返回
        if (idx >= 0 && idx < messages.size()) {
            return messages.get(idx);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Shifted the same way; an out-of-range position or a null entry gives id 0.
        int idx = position - 1;
        //如果在范围内并且deque中存在该对象，则返回该对象的消息
        if (idx >= 0 && idx < messages.size() && messages.get(idx) != null) {
            return messages.get(idx).getMsgId();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //更多消息项和群名片项不复用
        if (convertView != null) {
            // Rows that contain the show-more or group-card views are not reused as message rows;
            // dropping them forces a fresh inflate.
            if (convertView.findViewById(R.id.show_more_msg) != null) {
                convertView = null;
            } else if (convertView.findViewById(R.id.muc_group_card_icon_iv) != null) {
                convertView = null;
            }
        }

        //释放复用项上的图片
        if (convertView != null) {
            // A recycled row may still hold a RefBitmap under the received_image tag; releasing it
            // and clearing the tag frees the bitmap before the row shows another message.
            RefBitmap rb = (RefBitmap) convertView.getTag(R.id.received_image);
            if (rb != null) {
                rb.release();
                convertView.setTag(R.id.received_image, null);
            }
        }

        // Only positions inside the copy are bound; a null entry leaves the row as inflated.
        if (position >= 0 && position < messages.size()) {
            MucMessage mmsg = (MucMessage) messages.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mucmessage_list_item, null, false);
            }

            if (mmsg != null) {
                bindView(convertView, activity, mmsg, position);
            }
        }

        return convertView;
    }

    public boolean isAllSelected() {
        // True when not resetting with nothing selected, or when resetting while more history can
        // be loaded and at least every current row is selected. For example, resetting with 20
        // rows, 20 selected and history not exhausted gives true.
        if ((!resetting && selectedIds.isEmpty()) || (resetting && !historyExhausted && selectedIds.size() >= getCount())) {
            return true;
        } else {
            return false;
        }
    }

    public final HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public void endReset() {
        selectedIds.clear();
        resetting = false;
    }

    public boolean isGroupMember() {
        return buddy.isLinkedType();
    }

    public boolean isSpecialGroup() {
        return (buddy.buddyType == 10);
    }

    public boolean isFromSystemAccount() {
        return buddy.accountId.equalsIgnoreCase("114@im.example");
    }

    //停止播放语音
    public void stopPlayingIfActive() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        // playNext is called only while the playback queue holds requests.
        if (mgr.hasQueuedRequests()) {
            mgr.playNext();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // the cache's list changes on the processors' threads under the cache's lock; the rows show
        // a copy of it, taken here on the screen's thread under the same lock
        synchronized (MucMessageCache.getInstance()) {
            messages = new LinkedList<MucMessage>(allMessages);
        }
        super.notifyDataSetChanged();
    }

    public void startPlaying() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.clearQueue();
    }

    public void stopPlaying() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.playNext();
    }

    public boolean isPlaying() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        return mgr.hasQueuedRequests();
    }

    public void pausePlaying() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.pause();
    }

    public void resumePlaying() {
        PlaybackManager mgr = PlaybackManager.getInstance(activity);
        mgr.resume();
    }

    public HandlerObserver getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * Without the attachment's JSON the voice message is still being downloaded; with it, its file
     * is queued for playback.
     */
    public void updateAudioMessage(long msgId, long attachmentId, int type, String attachmentJson,
                                   String account, boolean autoAdd) {
        // An empty JSON string is treated like a missing one: nothing is queued, but the list is
        // still redrawn.
        if (!TextUtils.isEmpty(attachmentJson)) {
            sendMessage(msgId, attachmentId, type, account, attachmentJson, autoAdd);
        }
        // the download's callbacks come on its own thread; the list is redrawn on the screen's
        activity.runOnUiThread(this::notifyDataSetChanged);
    }

    public void removeDownloading(long msgId) {
        // Posts a redraw of the list on the screen's thread.
        activity.runOnUiThread(this::notifyDataSetChanged);
    }


}
