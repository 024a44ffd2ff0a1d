/*
 * Binds buddy rows from a BuddyCursor into FriendListSystemItemView rows. reloadData and
 * applyFilter only enqueue tasks on a SerializedAsyncTaskProcessor. Each task changes the shared
 * cursor in process, then publishes results and calls notifyDataSetChanged, so getCount, getItem
 * and getView see the new rows. BuddyListSettings supplies the buddy-type-to-group mapping and the
 * header texts, which together decide where group headers appear and what they say. The click
 * listeners built for each row use the adapter's context to start the matching activity.
 */
package com.xiaomi.channel.buddy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.ui.FriendListSystemItemView;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

/**
 * 
 * Adapter for the buddy list.
 * 
 * 
 */
public class BuddyListAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderAdapter {

    /**
     * Shared with the refresh and filter tasks, which change it directly. The constructor creates
     * it, so the null checks in getCount and getItem only matter if a subclass reassigns it.
     */
    protected BuddyCursor cursor = null;
    /**
     * Queue for the refresh and filter tasks; shutdown calls cancel on it.
     */
    protected SerializedAsyncTaskProcessor taskProcessor = null;
    protected Context context = null;
    /**
     * Holds the last query handed to applyFilter. The filter task stores it here and
     * BuddyListRefreshTask reapplies it after reloading, so a refresh keeps the current search.
     */
    protected String filter = "";
    /**
     * visibleTypes maps a buddyType to a group key and groupNames maps that key to header text;
     * getView reads both for every row.
     */
    protected BuddyListSettings settings = null;
    /**
     * Supplies the image cache and the flinging flag used when loading avatars.
     */
    protected MlFlingUtils flingUtils = null;

    /**
     * _settings must be non-null, because its visibleTypes is read here to build the cursor.
     */
    public BuddyListAdapter(Context context, MlFlingUtils flingUtils, BuddyListSettings _settings) {
        super();

        this.settings = _settings;
        this.flingUtils = flingUtils;
        this.context = context;

        cursor = new BuddyCursor(context, _settings.visibleTypes);
        taskProcessor = new SerializedAsyncTaskProcessor();
    }

    @Override
    public int getPinnedHeaderState(int position) {
    	return 0;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    /**
     * Only enqueues the task; the cursor changes and the list is notified later, when the task
     * reaches onPostExecute.
     */
    public void reloadData() {
        this.taskProcessor.enqueue(new BuddyListRefreshTask(this));
    }

    /**
     * The query reaches the filter field through the task, not here, so filter changes in queue
     * order relative to reloads.
     */
    public void applyFilter(String searchString) {
        this.taskProcessor.enqueue(new BuddyListFilterTask(this, searchString));
    }

    public void shutdown() {
        this.taskProcessor.cancel();
    }

    /**
     * Works on the cursor directly rather than through the task queue. It leaves the filter field
     * unchanged and sends no notification, so a later reloadData reapplies the old query, and the
     * caller must call notifyDataSetChanged.
     */
    public void resetCursor() {
        this.cursor.setFilter("");
        this.cursor.publishResults();
    }

    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        }
        else {
            return 0;
        }
    }

    public Object getItem(int position) {
        if (cursor != null) {
            return cursor.getEntry(position);
        }
        else {
            return null;
        }
    }

    public long getItemId(int position) {

        return 0;
    }

    public int getPositionForSection(int section) {

        return 0;
    }

    public int getSectionForPosition(int position) {

        return 0;
    }

    public Object[] getSections() {

        return null;
    }

    public boolean hasStableIds() {

        return false;
    }

    /**
     * Reuses convertView on the assumption that it is a FriendListSystemItemView, since this
     * adapter creates only that view type. Each bind resets the header, avatar, member count and
     * click listener, so a recycled view does not keep the previous row's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            view = new FriendListSystemItemView(this.context, null);
        }
        else {
            view = convertView;
        }

        // If the item is null, the view is returned without any binding.
        BuddyEntry item = (BuddyEntry)getItem(position);
        
        if (item != null) {
            String showAccount = JIDUtils.getShowAccount(item.accountId);
            int defaultAvatar = item.isFemale() ? R.drawable.ic_contact_list_picture_girl : R.drawable.ic_contact_list_picture_boy;
            int defaultImg = defaultAvatar;
            // 客服的默认头像
            if (114 == item.buddyType) {
                defaultImg = MiliaoCustomerService.getDefaultAvatar(showAccount);
            }

            FriendListSystemItemView listItemView = (FriendListSystemItemView)view;
            
            // A header is shown above the first row and wherever the group differs from the
            // previous row's group. SparseIntArray.get returns 0 for an unmapped type, so all
            // unmapped types fall into group 0. Example: if the previous row's type maps to group
            // 2 and this row's type maps to group 3, the header shows groupNames.get(3).
            if (position == 0) {
                
                int type = this.settings.visibleTypes.get(item.buddyType);
                String text = this.settings.groupNames.get(type);
                
                listItemView.setHeaderVisibility(View.VISIBLE);
                listItemView.setHeaderText(text);
            } else {
                BuddyEntry bfIndex = (BuddyEntry)getItem(position - 1);

                int typeIndex = this.settings.visibleTypes.get(bfIndex.buddyType);
                int typeNow = this.settings.visibleTypes.get(item.buddyType);

                if (typeIndex != typeNow) {
                    
                    String text = this.settings.groupNames.get(typeNow);
                    
                    listItemView.setHeaderVisibility(View.VISIBLE);
                    listItemView.setHeaderText(text);
                }
                else {
                    listItemView.setHeaderVisibility(View.GONE);
                }
            }
            
            listItemView.setName(item.getDisplayName());
            
            SmartImageView iv = listItemView.getAvatarView();
            iv.setImageLoader(this.flingUtils.imageCache);
            // Replaces any image a recycled view still shows before the type-specific branch sets
            // the real one.
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.face_group_default));
            
            // Type 8 rows hide the account line and draw a GroupAvatarImage built from the entry
            // and keyed by accountId, with face_group_default as the fallback image.
            if (8 == item.buddyType) {
                
                listItemView.setAccountVisibility(View.GONE);
                
                GroupAvatarImage ga = new GroupAvatarImage(item);
                int resID = R.drawable.face_group_default;

                BitmapDrawable bd = (BitmapDrawable)this.context.getResources().getDrawable(resID);
                com.loopj.android.image.BitmapImage bid = new com.loopj.android.image.BitmapImage(bd.getBitmap());
                int cornerRadiusPixel = GroupAvatarImage.getCornerRadiusPixel();
                // The image cache is passed only while flingUtils.flinging is set; otherwise null
                // is passed. The other two branches follow the same rule.
                iv.setImage(ga, bid, bid, this.flingUtils.flinging ? this.flingUtils.imageCache : null, cornerRadiusPixel, item.accountId, true);
            }
            else if (18 == item.buddyType) {

                // Type 18 rows load a rounded avatar from the group id parsed out of the external
                // ids, falling back to all_images_default_group.
                String bExternalIds = item.getExternalIds();
                // When the external ids are empty bigGroupInfo is null and the default image is shown.
                BigGroupInfo bigGroupInfo = TextUtils.isEmpty(bExternalIds) ? null : new BigGroupInfo(bExternalIds);
                String bigGroupId = bigGroupInfo == null ? null : bigGroupInfo.getGroupId();
                
                BitmapDrawable bd = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.all_images_default_group);
                com.loopj.android.image.BitmapImage bid = new com.loopj.android.image.BitmapImage(bd.getBitmap());
                
                com.loopj.android.image.RoundedCornerProcessor rounded = new com.loopj.android.image.RoundedCornerProcessor();
                
                if (bigGroupInfo == null) {
                    iv.setImageDrawable(bd);
                } else {
                    iv.setImageUrl(bigGroupId, bid, this.flingUtils.flinging ? this.flingUtils.imageCache : null, rounded);
                }
            }
            else {

                // Other types show the account and load the photo named from photoUrl. The
                // fallback is the gender default or, for type 114, the avatar that
                // MiliaoCustomerService gives for that account.
                String photoName = PhotoNameUtil.getPhotoName(item.photoUrl);
                
                listItemView.setAccount(showAccount);
                listItemView.setAccountVisibility(View.VISIBLE);

                BitmapDrawable bd = (BitmapDrawable)this.context.getResources().getDrawable(defaultImg);
                com.loopj.android.image.BitmapImage bid = new com.loopj.android.image.BitmapImage(bd.getBitmap());
                
                com.loopj.android.image.RoundedCornerProcessor rounded = new com.loopj.android.image.RoundedCornerProcessor();
                
                iv.setImageUrl(photoName, bid, this.flingUtils.flinging ? this.flingUtils.imageCache : null, rounded);
            }

            // 0 and 16 are the values of View.VISIBLE and Gravity.CENTER_VERTICAL.
            listItemView.setStatusVisibility(0);
            listItemView.setNameGravity(16);

            // A new listener replaces the previous one on every bind. Types 16, 7, 17 and 6 pass
            // the display account rather than the full accountId, and type 114 passes both.
            if (18 == item.buddyType) {
                listItemView.getContentView().setOnClickListener(new MucChatClickListener(this, item));
            } else if (8 == item.buddyType 
                    || 1 == item.buddyType
                    || 12 == item.buddyType) {
                listItemView.getContentView().setOnClickListener(new ComposeClickListener(this, item));
            } else if (16 == item.buddyType 
                    || 7 == item.buddyType 
                    || 17 == item.buddyType 
                    || 6 == item.buddyType) {

                listItemView.getContentView().setOnClickListener(new SixinComposeClickListener(this, showAccount));
            } else if (114 == item.buddyType) {
                listItemView.getContentView().setOnClickListener(new ConversationClickListener(this, showAccount, item));
            } else {
                listItemView.getContentView().setOnClickListener(new NameCardClickListener(this, item));
            }

            if (8 == item.buddyType) {
                listItemView.setMemberCountVisibility(View.VISIBLE);
                
                // members are stored comma separated
                int userCount = 0;
            	// Counts the comma-separated entries. For example, "a,b,c" has two commas, so
            	// userCount is 3 and the label shows 4. Empty ids leave userCount at 0, and the
            	// label shows 1.
            	if (item != null &&  ! TextUtils.isEmpty(item.getExternalIds())) {
            		userCount = 1;
            		for (int i = 0; i < item.getExternalIds().length(); i ++) {
            			if (',' == item.getExternalIds().charAt(i)) {
            				userCount ++;
            			}
            		}
            	}
            	
            	// Once the displayed count, userCount + 1, reaches Constants.debugLimit, the full
            	// text replaces the number.
            	if (userCount + 1 >= Constants.debugLimit) {
            		listItemView.setMemberCount(context.getString(R.string.group_chat_full));
            	} else {
            		listItemView.setMemberCount(userCount + 1 + context.getString(R.string.group_chat_member));
            	}
            	
            } else {
                // INVISIBLE rather than GONE, so the row keeps the space the count would take.
                listItemView.setMemberCountVisibility(View.INVISIBLE);
            }
            
        }

        return view;
    }

}
