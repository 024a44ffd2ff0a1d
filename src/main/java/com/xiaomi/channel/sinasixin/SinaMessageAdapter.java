/*
 * Feeds the compose screen's message list from a cursor of messages, turning each row into a
 * SinaMessage and binding it to a SinaSixinMessageListItem. The cursors built in this package sort
 * newest first, so getView and getItem read rows in reverse and the list shows the oldest loaded
 * message on top. Every bound row shares one MessageHandler, which reacts to audio playback
 * events, and pending images are loaded once the list stops flinging. When the data changes, the
 * content callback runs and the list jumps to the last message.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

public class SinaMessageAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /**
     * Set from the constructor's context, which must be a SinaComposeActivity or the cast fails.
     */
    SinaComposeActivity activity;
    LayoutInflater inflater;
    Updatable contentCallback;
    /**
     * Read through isScrolling; it is true only during a fling.
     */
    private boolean scrolling = false;
    private final com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    private Handler handler = new MessageHandler(this);
    private HandlerObserver audioPlayer;

    public SinaMessageAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.activity = (SinaComposeActivity) context;
        this.scrolling = false;
        imageLoader.loadPendingImages();
        // handler is built by a field initializer, so it already exists when audioPlayer wraps it
        // here.
        audioPlayer = new HandlerObserver(handler);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createShowMoreView() {
        View v = inflater.inflate(R.layout.msg_item_show_more, null);
        View btn = v.findViewById(R.id.show_more_msg_btn);
        btn.setOnClickListener(new ShowMoreClickListener(this));
        return v;
    }

    public void setContentCallback(Updatable callback) {
        this.contentCallback = callback;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        SinaSixinMessageListItem item = (SinaSixinMessageListItem) itemView;
        SinaMessage msg = new SinaMessage();
        // Column indexes follow WifiMessage$SinaSms.PROJECTION; reordering that projection breaks
        // these reads.
        msg.senderId = cursor.getString(7);
        msg.content = cursor.getString(0);
        msg.outgoing = cursor.getString(1).equals("1");
        msg.peerId = cursor.getString(2);
        msg.sentTime = cursor.getLong(3);
        msg.nick = cursor.getString(4);
        msg.pending = cursor.getString(5).equals("1");
        msg.ttl = cursor.getInt(6);

        //检查是否带有附件
        String a_id = cursor.getString(9);
        if (!TextUtils.isEmpty(a_id)) {
            msg.attachment = WifiMessage$Sms.getAttachmentById(Long.parseLong(a_id), context);
            // Only bindView hides the attachment this way; getItem leaves it as loaded.
            msg.attachment.visible = false;
        }

        item.setHandler(handler);
        item.setMessage(this, msg);
    }

    public String getSelfUid() {
        return activity.getSinaIcon();
    }

    public String getSelfNick() {
        return activity.getSinaNick();
    }

    public HandlerObserver getAudioPlayer() {
        return audioPlayer;
    }

    @Override
    public Cursor getCursor() {
        return super.getCursor();
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // Reverses the index: with 20 rows, position 0 reads row 19, the oldest loaded, and
        // position 19 reads row 0.
        cursor.moveToPosition(cursor.getCount() - 1 - position);

        SinaMessage msg = new SinaMessage();
        msg.senderId = cursor.getString(7);
        msg.content = cursor.getString(0);
        msg.outgoing = cursor.getString(1).equals("1");
        msg.peerId = cursor.getString(2);
        msg.sentTime = cursor.getLong(3);
        msg.nick = cursor.getString(4);
        msg.pending = cursor.getString(5).equals("1");
        msg.ttl = cursor.getInt(6);

        //检查是否带有附件
        String a_id = cursor.getString(9);
        if (!TextUtils.isEmpty(a_id)) {
            msg.attachment = WifiMessage$Sms.getAttachmentById(Long.parseLong(a_id), activity);
        }
        return msg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = newView(activity, cursor, parent);
        }
        cursor.moveToPosition(cursor.getCount() - 1 - position);
        bindView(convertView, activity, cursor);
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.sinasmsitem, parent, false);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // contentCallback must be set through setContentCallback before any content change, or
        // this line throws NullPointerException.
        contentCallback.update();
        // Scrolls to the last message: with 20 items and one header, the selection is 20.
        activity.getHistoryList().setSelection(getCount() - 1 + activity.getHistoryList().getHeaderViewsCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading waits while the list flings; any other state, idle or touch scrolling,
        // clears the flag and loads the queued images.
        if (scrollState == SCROLL_STATE_FLING) {
            scrolling = true;
        } else {
            scrolling = false;
            this.imageLoader.loadPendingImages();
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return super.runQueryOnBackgroundThread(constraint);
    }
}
