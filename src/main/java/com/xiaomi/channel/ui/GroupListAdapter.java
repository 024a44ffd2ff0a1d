/*
 * Binds GroupListActivity's mCursor to list rows. Each row shows the group avatar, a
 * blocked-shield icon, the name with smileys, a member count and an alphabetical section header.
 * Every count and lookup reads the activity's current cursor, which LoadBuddyCursorTask swaps out.
 * Each bind wires a chat-opening click on the row and a manager-opening click on the avatar.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.BitmapImage;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

public class GroupListAdapter extends BaseAdapter implements PinnedHeaderAdapter {

	final GroupListActivity activity;
	
	GroupListAdapter(GroupListActivity ctx) { this.activity = ctx; }
	
	@Override
	public int getPinnedHeaderState(int position) { return 0; }

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {}

	@Override
	public int getCount() { return activity.mCursor == null ? 0 : activity.mCursor.getCount(); }

	@Override
	public Object getItem(int position) { return activity.mCursor.getEntry(position); }

	@Override
	public long getItemId(int position) { return activity.mCursor.getEntry(position).rowId; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the tag, which skips repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.group_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (SmartImageView) convertView.findViewById(R.id.group_item_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.group_item_name);
			holder.memberNumText = (TextView) convertView.findViewById(R.id.group_item_mem_num);
			holder.shieldIcon = convertView.findViewById(R.id.icon_shield);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BuddyEntry entry = activity.mCursor.getEntry(position);
		GroupAvatarImage img = new GroupAvatarImage(entry);
		BitmapImage defaultImage =
	            new BitmapImage(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.face_group_default)).getBitmap());
		// While the list is flinging, the fling cache is passed and otherwise null. The default
		// bitmap serves as both the loading image and the fallback image.
		holder.avatar.setImage(img, 
				          defaultImage, 
				          defaultImage, 
				          activity.mFlingUtils.flinging ? activity.mFlingUtils.imageCache : null, 
				          GroupAvatarImage.getAvatarCache(), 
				          entry.accountId, 
				          true);
		
		// Value 2 in accountState selects whether the shield is shown. INVISIBLE keeps its layout
		// space when it is hidden.
		boolean isBlocked = (entry.accountState & 2) != 0;
		if(!isBlocked) {
		    holder.shieldIcon.setVisibility(View.INVISIBLE);
		} else {
		    holder.shieldIcon.setVisibility(View.VISIBLE);
		}
		holder.nameText.setText(SmileyParser.getInstance().toSmileySpannable(
		        activity,
                entry.getDisplayName() != null ? entry.getDisplayName() : "",
                holder.nameText.getTextSize(),
                true,
                false,
                true));
		
		int memNum = 0;
		// The count is the number of comma-separated external ids. For example, "a,b,c" has 2
		// commas, so memNum is 3. An empty or null string leaves memNum at 0.
		if (entry != null && !TextUtils.isEmpty(entry.getExternalIds())) {
			for (int i = 0; i < entry.getExternalIds().length(); i ++) {
				if (',' == entry.getExternalIds().charAt(i)) {
					memNum++;
				}
			}
			memNum++;
		}
		
		// One more than memNum is shown. For "a,b,c" the text is 4 plus the member suffix, unless
		// 4 reaches Constants.debugLimit, in which case the full-group text is shown instead.
		if (memNum + 1 >= Constants.debugLimit) {
		    holder.memberNumText.setText(activity.getString(R.string.group_chat_full));
		} else {
		    holder.memberNumText.setText(memNum + 1 + activity.getString(R.string.group_chat_member));
		}
		
		// New listeners are bound on every bind, so a recycled row never keeps an earlier entry.
		convertView.findViewById(R.id.clickable_item).setOnClickListener(new GroupItemClickListener(this, entry));
		holder.avatar.setOnClickListener(new OpenGroupManagerListener(this, entry));
		
		View header = convertView.findViewById(R.id.header);
	    TextView subheaderTextFirstLetter = (TextView)header.findViewById(R.id.sub_header_first_letter);
	    // The header starts hidden and is shown only on the first row or where the initial differs
	    // from the previous row's. For example, names Alice, Amy, Bob show headers at rows 0 and
	    // 2.
	    header.setVisibility(View.GONE);
	    
	    char initial = BuddyCache.getInitial(entry.getDisplayName());
	    subheaderTextFirstLetter.setText("" + initial);
	    
	    if (position == 0) {
	    	header.setVisibility(View.VISIBLE);
	    } else if (initial != BuddyCache.getInitial(activity.mCursor.getDisplayName(position - 1))) {
	    	header.setVisibility(View.VISIBLE);
	    }
		
	    return convertView;
	}

}
