/*
 * Binds the message cursor to list rows in reverse: per getLastMessageTime's note the cursor holds
 * newest first, and getView and getItemId map list position p to cursor row count-1-p, so the
 * oldest message sits at the top. Rows become MessageItem objects through getMessageItem, which
 * caches them by message id; notifyDataSetChanged and onContentChanged clear that cache. The
 * adapter also holds multi-select state, holds back cursor refreshes while a voice message
 * records, and forwards audio commands to the shared PlaybackManager.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.SmileyBitmapLoader;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.XMBitmapFactory;
import com.xiaomi.channel.util.AnimemojiBinder;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class MessageListAdapter extends CursorAdapter {
    private static final String TAG = MessageListAdapter.class.getSimpleName();
    /**
     * Holds ids picked in selection mode; enterSelectionMode and exitSelectionMode both clear it.
     */
    HashSet<Long> selectedIds;
    private final BuddyEntry buddy;
    ComposeMessageActivity composeActivity;
    protected LayoutInflater layoutInflater;
    private final LinkedHashMap<Long, MessageItem> itemCache;
    private Pattern highlightPattern;
    /**
     * The largest timestamp among inbound items bound so far; it only ever rises.
     */
    private long latestTimestamp = 0;
    private OnDataSetChangedListener dataSetChangedListener;
    private boolean voiceRecording;
    private boolean pendingUpdate;
    boolean selectionMode = false;
    OnDeleteMsgItemChangedListener deleteItemListener;
    private boolean hasMore = false;
    private boolean showAvatars = false;

    /**
     * Handed to the HandlerObserver in the constructor. setHandler later replaces only the handler
     * given to list rows, not the observer's.
     */
    private Handler handler = new AudioPlayHandler(this);
    private HandlerObserver audioPlayer;

    public AnimemojiBinder animemojiBinder = new AnimemojiBinder();

    protected SmileyBitmapLoader smileyParser = new SmileyBitmapLoader(AppGlobals.getApplication());

    public MlFlingUtils flingUtils = new MlFlingUtils();

    private static final int DEFAULT_CACHE_SIZE = 50;
    private static final long MERGE_INTERVAL_MS = 5 * 60 * 1000;

    public MessageListAdapter(ComposeMessageActivity parentComposeActivity, Cursor messageCursor,
            Pattern titleMatchPattern, BuddyEntry buddy, boolean hasMore) {
        // Passing true enables auto-requery, so changes to the cursor's content reach
        // onContentChanged.
        super(parentComposeActivity, messageCursor, true);
        smileyParser.setImageCache(AnimemojiManager.getImageCache(AppGlobals.getApplication()));
        smileyParser.setDefaultImage(R.drawable.animemoji_default_image);
        smileyParser.setAnimated(true);
        this.composeActivity = parentComposeActivity;
        this.highlightPattern = titleMatchPattern;

        // Starts the new adapter in a non-flinging state.
        this.flingUtils.flingState.reset();
        this.flingUtils.flinging = false;
        this.layoutInflater = (LayoutInflater) parentComposeActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemCache = new MessageItemLruCache(this, 10, 1.0F, true);
        audioPlayer = new HandlerObserver(handler);
        this.buddy = buddy;
        this.selectedIds = new HashSet<Long>();
        this.hasMore = hasMore;
    }

    /**
     * Returns the cached item when there is one. Otherwise it builds one from the cursor's current
     * row, or returns null if the cursor is null, closed or off any row; bindView hides rows that
     * get null.
     */
    public MessageItem getMessageItem(long msgId, Cursor c) {
        MessageItem messageItem = itemCache.get(msgId);
        if (messageItem == null && c != null && isCursorValid(c)) {
            messageItem = new MessageItem(composeActivity, c, highlightPattern, buddy);
            itemCache.put(messageItem.msgId, messageItem);
        }

        return messageItem;
    }

    private boolean isCursorValid(Cursor c) {
        return !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast();
    }

    public LinkedHashMap<Long, MessageItem> getItemCache() {
        return itemCache;
    }

    public void deleteMessage(long msgId) {
        PlaybackManager playbackManager = PlaybackManager.getInstance(composeActivity);
        playbackManager.removeRequest(msgId);
    }

    public void sendMessage(long msgId, long timestamp, int duration, String encodedInfo,
            String filePath, boolean isSending) {
        PlaybackManager pbr = PlaybackManager.getInstance(composeActivity);
        pbr.addOrUpdateRequest(msgId, timestamp, duration, encodedInfo, filePath, audioPlayer,
                isSending);
    }

    public void updateCursorWithMode(Cursor cursor, boolean hasMore) {
        // changeCursor closes the old cursor. When selection mode is on, re-entering it clears
        // selectedIds, so ids from the old cursor are not carried over.
        super.changeCursor(cursor);
        if (selectionMode) {
            enterSelectionMode();
        }
        this.hasMore = hasMore;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDataSetChangedListener(OnDataSetChangedListener listener) {
        this.dataSetChangedListener = listener;
    }

    public void setDeleteItemListener(OnDeleteMsgItemChangedListener listener) {
        this.deleteItemListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowAvatars(boolean showAvatars) {
        this.showAvatars = showAvatars;
    }

    public boolean isActivityActive() {
        return composeActivity != null ? composeActivity.isPaused() : false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column 8 (message id) keys the item cache; the row's _ID is what the checkbox listener
        // receives.
        long msgId = cursor.getLong(8);
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        MessageItem messageItem = getMessageItem(msgId, cursor);

        MessageListItem listItem = (MessageListItem) view;

        if (messageItem != null) {
            listItem.setVisibility(View.VISIBLE);

            if (messageItem.inbound && latestTimestamp < messageItem.timestamp) {
                latestTimestamp = messageItem.timestamp;
            }
            // The flag starts true and is cleared when the next cursor row, which is the older
            // message, is less than five minutes earlier. For example, items at 12:10 and 12:07
            // differ by 3 min, so the 12:10 item ends unchecked; the last row keeps true.
            messageItem.setChecked(true);
            if (!cursor.isLast()) {
                cursor.moveToNext();
                MessageItem nextMsg = getMessageItem(cursor.getLong(8),
                        cursor);
                // Moves back so the cursor is on this row again when bindView returns.
                cursor.moveToPrevious();
                if (nextMsg != null) {
                    if (messageItem.getTimestamp() - nextMsg.getTimestamp() < MERGE_INTERVAL_MS) {
                        messageItem.setChecked(false);
                    }
                }
            }
            listItem.setHandler(handler);
            listItem.deleteCheckBox.setOnCheckedChangeListener(new MessageCheckedChangeListener(this, id));
            listItem.setSelectMode(showAvatars);
            listItem.bindItem(layoutInflater, this, messageItem);
        } else {
            // bind error occurred
            listItem.setVisibility(View.GONE);
            MyLog.v("no message for " + msgId);
        }
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return composeActivity != null ? composeActivity.getImageLoader() : null;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public Context getComposeActivity() {
        return composeActivity;
    }

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    public boolean isShowAvatars() {
        return showAvatars;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // Reports 0 for a null or closed cursor, so the list never asks for rows it cannot read.
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(this.getCount() - 1 - position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        // A closed cursor yields convertView unchanged, which may be null.
        if (cursor.isClosed()) {
            return convertView;
        }
        View view = convertView;
        // Rows holding the show-more view are never reused for messages; a fresh row is inflated
        // instead.
        if (view != null && view.findViewById(R.id.show_more_msg) != null) {
            view = null;
        }
        if (view != null) {
            // Releases the bitmap reference a recycled row still holds before that row is rebound.
            XMBitmapFactory.RefBitmap rb = (XMBitmapFactory.RefBitmap) view
                    .getTag(R.id.received_image);
            if (rb != null) {
                rb.release();
                view.setTag(R.id.received_image, null);
            }
        }
        cursor.moveToPosition(cursor.getCount() - 1 - position);
        if (view == null) {
            view = newView(this.composeActivity, cursor, parent);
        }
        bindView(view, this.composeActivity, cursor);
        return view;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        selectedIds.clear();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelectionComplete() {
        // True when not selecting and nothing is selected, or when selecting with nothing more to
        // load and at least every row selected. For example, with 20 rows, hasMore false and 20
        // ids selected, this returns true; with hasMore true it is false.
        return !selectionMode && selectedIds.isEmpty()
                || (selectionMode && !hasMore && selectedIds.size() >= getCount());
    }

    public final HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public void exitSelectionMode() {
        selectedIds.clear();
        selectionMode = false;
    }

    public BuddyEntry getBuddy() {
        return buddy;
    }

    public boolean isWifiBuddy() {
        return buddy.isLinkedType();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.message_list_item, parent, false);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // cached items may be stale after a data change
        itemCache.clear();

        // The listener runs after the cache is cleared, so items it reads are rebuilt from the
        // cursor.
        if (dataSetChangedListener != null) {
            dataSetChangedListener.onAdapterDataChanged(this);
        }
    }

    public boolean isSystemBuddy() {
        return buddy.buddyType == 10;
    }

    /**
     * While a voice message is recorded, content changes are held back so the list does not move;
     * applyPendingUpdate runs the one held back.
     */
    public void onVoiceRecordStart() {
        voiceRecording = true;
    }

    public void onVoiceRecordEnd() {
        voiceRecording = false;
    }

    /**
     * Sent time of the newest message shown, 0 when the list is empty. The cursor is ordered
     * newest first.
     */
    public long getLastMessageTime() {
        Cursor c = getCursor();
        // moveToFirst also moves the shared cursor; getView repositions it before each bind, so
        // rows are unaffected.
        if (c == null || c.isClosed() || !c.moveToFirst()) {
            return 0L;
        }
        return c.getLong(6);
    }

    public boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    public void applyPendingUpdate() {
        // The flag is cleared first; if recording is still on, onContentChanged sets it again and
        // the update stays held back.
        pendingUpdate = false;
        onContentChanged();
    }

    @Override
    protected void onContentChanged() {
        MyLog.v("MsgListAdapter onContgentChanged");
        // Returning before super skips the requery itself, not just the notification, so the
        // cursor stays as it was until applyPendingUpdate.
        if (voiceRecording) {
            pendingUpdate = true;
            return;
        }
        super.onContentChanged();

        itemCache.clear();

        if (getCursor() != null && !getCursor().isClosed() && dataSetChangedListener != null) {
            dataSetChangedListener.onAdapterContentChanged(this);
        }
    }

    public boolean isSystemNotifyAccount() {
        return buddy.accountId.equalsIgnoreCase("114@im.example");
    }

    public void stopPlaybackIfPlaying() {
        boolean isAudioPlaying = PlaybackManager.getInstance(composeActivity).hasQueuedRequests();
        if (isAudioPlaying) {
            PlaybackManager.getInstance(composeActivity).playNext();
        }
    }

    public void pauseAudio() {
        PlaybackManager.getInstance(composeActivity).clearQueue();
    }

    public void releaseAudio() {
        PlaybackManager.getInstance(composeActivity).playNext();
    }

    public boolean isAudioPlaying() {
        return PlaybackManager.getInstance(composeActivity).hasQueuedRequests();
    }

    public void playAudio() {
        PlaybackManager.getInstance(composeActivity).pause();
    }

    public void cancelAudio() {
        PlaybackManager.getInstance(composeActivity).resume();
    }

    public HandlerObserver getAudioPlayer() {
        return audioPlayer;
    }


    public interface OnDeleteMsgItemChangedListener {
        public void onDeleteItemChanged(MessageListAdapter adapter);
    }

    public interface OnDataSetChangedListener {
        public void onAdapterDataChanged(MessageListAdapter adapter);

        public void onAdapterContentChanged(MessageListAdapter adapter);
    }
}
