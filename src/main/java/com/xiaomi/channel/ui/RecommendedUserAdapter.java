/*
 * Binds FindFriendActivity's list of recommended users and groups to row views. The adapter reads
 * the activity's recommendedUsers list directly on every call, so that list supplies both the
 * count and the row data, and any change to it must be followed by notifyDataSetChanged. Each row
 * shows avatar, name, gender icon, organization and message. It also has an add button whose
 * AddFriendClickListener either sends a friend request or calls joinGroup. The entry's selected
 * flag decides whether that button or a spinner is visible.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel_mface.R;

class RecommendedUserAdapter extends BaseAdapter {

    final FindFriendActivity activity;

    RecommendedUserAdapter(FindFriendActivity findfriendactivity) {
        super();
        activity = findfriendactivity;
    }
    //申请加入推荐的群组
    final void joinGroup(RecommendedMayKnowUserEntry recommendedmayknowuserentry, ImageView imageview, ProgressBar progressbar, int i)
    {
        // Does nothing for a null entry or one whose extra info is not "group".
        // AddFriendClickListener only calls this for group entries.
        if(recommendedmayknowuserentry != null && "group".equals(recommendedmayknowuserentry.getExtraInfo()))
            (new JoinGroupTask(this, recommendedmayknowuserentry, imageview, progressbar, i)).execute(new Void[0]);
    }

    public int getCount()
    {
        // A null list is treated as zero rows.
        return activity.recommendedUsers != null ? activity.recommendedUsers.size() : 0;
    }

    public Object getItem(int i)
    {
        // Always null, so callers index activity.recommendedUsers themselves, as
        // FriendItemClickListener does.
        return null;
    }

    public long getItemId(int i)
    {
        // Every row reports ID 0, so row IDs do not tell entries apart.
        return 0L;
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled row keeps its old visibility and images, which is why each view state below
        // is set in both branches.
        if(convertView == null)
            view = LayoutInflater.from(activity).inflate(R.layout.find_fri_recmd_item, null);
        // With a single row it gets the single background. Otherwise, with four rows, position 0
        // gets top, position 3 gets bottom (getCount equals position + 1), and positions 1 and 2
        // get middle.
        final View inner_view = ((ViewGroup)view).findViewById(R.id.inner_view);


        //设置背景
        if(1 == getCount())
            inner_view.setBackgroundResource(R.drawable.namecard_item_bkg_single);
        else
        if(position == 0)
            inner_view.setBackgroundResource(R.drawable.namecard_item_bkg_top);
        else
        if(getCount() == position + 1)
            inner_view.setBackgroundResource(R.drawable.namecard_item_bkg_bottom);
        else
            inner_view.setBackgroundResource(R.drawable.namecard_item_bkg_middle);
        //设置内边距离为10
        int i = DisplayUtils.dipToPx(activity, 10F);
        // Padding is applied after the background because setBackgroundResource can replace the
        // view's padding with the drawable's own.
        inner_view.setPadding(i, i, i, i);


        //数据
        RecommendedMayKnowUserEntry recommendedmayknowuserentry = (RecommendedMayKnowUserEntry)activity.recommendedUsers.get(position);


        //图片
        SmartImageView smartimageview = (SmartImageView)view.findViewById(R.id.avatar);
        android.view.ViewGroup.LayoutParams layoutparams = smartimageview.getLayoutParams();
        // Both sides use the same dimension, so the avatar is square regardless of the row layout.
        layoutparams.height = activity.getResources().getDimensionPixelSize(R.dimen.large_avatar_size);
        layoutparams.width = activity.getResources().getDimensionPixelSize(R.dimen.large_avatar_size);
        // The boy placeholder is shown when there is no icon URL or image loading is disabled.
        // Otherwise the URL's thumbnail is loaded with rounded corners, using the same placeholder
        // as fallback.
        if(!TextUtils.isEmpty(recommendedmayknowuserentry.iconUrl) && !CommonUtils.isImageLoadingDisabled())
        {
            smartimageview.setImageUrl(PhotoNameUtil.getThumbnailName(recommendedmayknowuserentry.iconUrl), Integer.valueOf(R.drawable.ic_contact_list_picture_boy), new com.loopj.android.image.RoundedCornerProcessor());
        } else
        {
            smartimageview.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }

        //昵称
        String nickName = recommendedmayknowuserentry.nickName;//nick
        BuddyNameView buddynameview = (BuddyNameView)view.findViewById(R.id.buddy_name_view);
        buddynameview.setName(nickName);
        buddynameview.setVerified(recommendedmayknowuserentry.verifiedType, false);

        //性别
        ImageView imageview = (ImageView)view.findViewById(R.id.sex);
        // Gender is normalized and compared ignoring case. Anything but M or F hides the icon, so
        // a recycled row does not keep a previous entry's icon.
        String gender = BuddyEntry.normalizeGender(recommendedmayknowuserentry.sex);
        if("M".equalsIgnoreCase(gender))
        {
            imageview.setVisibility(View.VISIBLE);
            imageview.setImageResource(R.drawable.all_icon_boy);
        } else
        if("F".equalsIgnoreCase(gender))
        {
            imageview.setVisibility(View.VISIBLE);
            imageview.setImageResource(R.drawable.all_icon_girl);
        } else
        {
            imageview.setVisibility(View.GONE);
        }

        //第二第三行
        TextView orgView = (TextView)view.findViewById(R.id.subtitle_1);
        TextView messageView = (TextView)view.findViewById(R.id.subtitle_2);
        // The organization and message lines are each hidden when empty, so a row with neither
        // shows only the name.
        if(!TextUtils.isEmpty(recommendedmayknowuserentry.org))
        {
            orgView.setVisibility(View.VISIBLE);
            orgView.setText(recommendedmayknowuserentry.org);//org
        } else
        {
            orgView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(recommendedmayknowuserentry.msg))
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(recommendedmayknowuserentry.msg); //msg
        } else
        {
            messageView.setVisibility(View.GONE);
        }

        //添加按钮
        final ImageView add_btn = (ImageView)view.findViewById(R.id.add_btn);
        //进度条
        final ProgressBar refresh_progress = (ProgressBar)view.findViewById(R.id.refresh_progress);
        //设置进度可见不可见
        if(recommendedmayknowuserentry.selected)
        {
            add_btn.setVisibility(View.GONE);
            refresh_progress.setVisibility(View.VISIBLE);
        } else
        {
            add_btn.setVisibility(View.VISIBLE);
            refresh_progress.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind, so a tap acts on the entry now shown here,
        // not on one the recycled view held before.
        add_btn.setOnClickListener(new AddFriendClickListener(this, recommendedmayknowuserentry, add_btn, refresh_progress, position));
        return view;
    }
}
