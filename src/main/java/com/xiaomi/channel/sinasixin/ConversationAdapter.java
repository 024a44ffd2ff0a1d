/*
 * Backs the conversation list, binding each Conversation to a row with avatar, name, unread badge,
 * last message and a friendly date. The constructor registers the adapter with SinaSixinManager as
 * the conversation listener, which either delivers a cached list at once or starts a load. Results
 * reach onThreadListLoaded, which stores them in the static field and redraws. As the list's
 * scroll listener, it passes avatar requests to its imageLoader during a fling and calls
 * loadPendingImages when the fling ends.
 */
package com.xiaomi.channel.sinasixin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel_mface.R;

import java.util.List;

public class ConversationAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ThreadListCallback {
    /**
     * Static and shared by all instances; null until the first load, which getCount treats as an
     * empty list.
     */
    public static List<Conversation> conversations;
    private Activity activity;
    private boolean scrolling = false;
    private final com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();

    public ConversationAdapter(Activity activity) {
        this.activity = activity;
        SinaSixinManager.getInstance(this.activity).setConversationListener(this);
        imageLoader.loadPendingImages();
        this.scrolling = false;
    }

    @Override
    public void onThreadListLoaded(List<Conversation> result) {
        conversations = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.sinaconversationitem, null);
        }
        Conversation item = conversations.get(position);

        SmartImageView mAvatar = (SmartImageView) convertView.findViewById(R.id.avatar);
        TextView mTarget = (TextView) convertView.findViewById(R.id.target);
        TextView unReadHint = (TextView) convertView.findViewById(R.id.new_msg_num);
        // The badge is cleared and hidden before every bind because convertView may be a recycled
        // row still showing another conversation's count.
        unReadHint.setText("");
        unReadHint.setVisibility(View.INVISIBLE);
        TextView newMessage = (TextView) convertView.findViewById(R.id.new_message);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        mAvatar.setImageLoader(imageLoader);
        com.loopj.android.image.RoundedCornerProcessor mDisplayer;
        if (!TextUtils.isEmpty(item.avatarUrl) && !CommonUtils.isNoImageMode()) {
            mDisplayer = new com.loopj.android.image.RoundedCornerProcessor();
            mAvatar.setImageUrl(item.avatarUrl, null, R.drawable.ic_contact_list_picture_boy,
                    R.drawable.ic_contact_list_picture_boy, scrolling ? imageLoader : null, mDisplayer);
        } else {
            mAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }
        // A new listener is attached on each bind, replacing whatever the recycled view carried.
        mAvatar.setOnClickListener(new AvatarClickListener(this));
        mTarget.setText(item.name);
        // Only a count other than the exact string "0" shows the badge; for example "3" makes it
        // visible with the text 3.
        if (!item.unreadCount.equals("0")) {
            unReadHint.setText(item.unreadCount);
            unReadHint.setVisibility(View.VISIBLE);
        }
        String dateStr = XMDateUtils.getFriendlyTime(activity, item.date);
        date.setVisibility(View.VISIBLE);
        date.setText(dateStr);
        newMessage.setText(item.lastMessage);

        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than fling, such as idle or touch scroll, clears the flag and asks the
        // loader to load what it queued.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = true;
        } else {
            scrolling = false;
            imageLoader.loadPendingImages();
        }
    }
}
