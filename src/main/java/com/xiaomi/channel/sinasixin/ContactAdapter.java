/*
 * Backs a list of contacts whose rows show an avatar and a nickname. The constructor asks
 * SinaSixinManager for contacts and registers itself as the callback. The list arrives later
 * through onMessageListLoaded, which stores it in the static field and refreshes the view. The
 * adapter is also the list's scroll listener: during a fling, new avatar requests are handed to
 * its imageLoader, and when scrolling settles the pending images are loaded.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, MessageListCallback {
    /**
     * Static, so every ContactAdapter instance shares the last list delivered; it is null until
     * the first callback, and getCount reports that as zero rows.
     */
    public static List<SinaUser> contacts;
    private Context context;
    /**
     * True only while the list is in the fling state; getView reads it to decide whether avatar
     * loads go through imageLoader.
     */
    private boolean scrolling = false;
    private final com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();

    public ContactAdapter(Context context) {
        this.context = context;
        SinaSixinManager.getInstance(context).requestContacts(this);
        imageLoader.loadPendingImages();
        this.scrolling = false;
    }

    @Override
    public void onMessageListLoaded(List<SinaUser> result) {
        contacts = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sinacontactitem, null);
        }
        SinaUser item = contacts.get(position);

        SmartImageView mThumbnail = (SmartImageView) convertView.findViewById(R.id.avatar);
        TextView mTarget = (TextView) convertView.findViewById(R.id.target);
        mThumbnail.setImageLoader(imageLoader);
        com.loopj.android.image.RoundedCornerProcessor mDisplayer;
        // A missing icon or no-image mode falls back to the default picture; setting it explicitly
        // also replaces any avatar left on a recycled row.
        if (!TextUtils.isEmpty(item.icon) && !CommonUtils.isNoImageMode()) {
            mDisplayer = new com.loopj.android.image.RoundedCornerProcessor();
            mThumbnail.setImageUrl(item.icon, null, R.drawable.ic_contact_list_picture_boy,
                    R.drawable.ic_contact_list_picture_boy, scrolling ? imageLoader : null, mDisplayer);
        } else {
            mThumbnail.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }
        mTarget.setText(item.nick);

        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = true;
        } else {
            scrolling = false;
            imageLoader.loadPendingImages();
        }
    }
}
