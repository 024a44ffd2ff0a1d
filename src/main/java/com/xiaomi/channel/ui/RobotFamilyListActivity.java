/*
 * Shows a list screen whose header holds three fixed system accounts, "114", "200" and "500", plus
 * an add-subscription item, with subscribed buddy entries listed below it through
 * RobotFamilyListAdapter. onCreate builds the header and wires its click listeners. onResume
 * reloads the rows through refreshData, which posts a RobotFamilyLoadRunnable to the UI thread. It
 * also registers a BuddyCache change listener, which onPause removes again, so the screen only
 * hears cache changes while it is in the foreground. A long press on a row opens a context menu
 * with a single unsubscribe action, which hands the chosen entry to SubscriptionHelper's confirm
 * dialog.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.xiaomi.channel.common.namecard.BuddyNameView;

public class RobotFamilyListActivity extends Activity {
	/**
	 * Assigned in onCreate; the context-menu handlers subtract its header count to turn a list
	 * position into an adapter index.
	 */
	ListView listView = null;
    /**
     * Read by the adapter: a row's image URL is given the pending loader only while this is true,
     * and every assignment in this class sets it to false.
     */
    protected boolean imageLoadEnabled = false;
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    /**
     * Created with the activity itself so that getCount can check the subscription setting and
     * getView can reach imageLoader and imageLoadEnabled.
     */
    RobotFamilyListAdapter adapter = new RobotFamilyListAdapter(this);
    /**
     * Kept in a final field so the same instance added in onResume is the one removed in onPause.
     */
    private final BuddyCache.BuddyDataChangeListener buddyDataChangeListener = new RobotFamilyDataChangeListener(this);
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.robot_family_list);
        
        Window window = this.getWindow();
        // Requests a 32-bit RGBA window surface instead of the device default format.
        window.setFormat(PixelFormat.RGBA_8888);

        listView = (ListView) findViewById(R.id.buddy_list);
        imageLoadEnabled = false;

        // Every row can show a context menu, but onCreateContextMenu adds an item only for rows
        // below the header.
        registerForContextMenu(listView);
        // header holding the 114, 200 and 500 entries
        LayoutInflater mInflater = getLayoutInflater();
        final View header = mInflater.inflate(R.layout.robot_family_list_header, null);
        listView.setDividerHeight(0);
        // The header is added before setAdapter and is marked not selectable, so it takes position
        // 0 and all adapter positions shift by one.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);

        // Any of the three lookups may return null; each avatar below is loaded only when its
        // entry exists and has a non-empty photoUrl, and otherwise keeps the layout's default
        // image.
        BuddyEntry xiaoXiaoHuoBuddy = BuddyCache.getByAccount(
                "114@xiaomi.com", this);
        BuddyEntry yunYunKaBuddy = BuddyCache.getByAccount(
                "200@xiaomi.com", this);
        BuddyEntry _500Buddyr = BuddyCache.getByAccount(
                "500@xiaomi.com", this);
        
        FriendListSystemItemView friend116View = (FriendListSystemItemView) header
                .findViewById(R.id.friend_list_114);
        FriendListSystemItemView sixinView = (FriendListSystemItemView) header
                .findViewById(R.id.friend_list_200);
        FriendListSystemItemView friend500View = (FriendListSystemItemView) header
                .findViewById(R.id.friend_list_500);

        // On the header items the content area and the avatar get separate listeners, so tapping
        // the picture and tapping the row do different things.
        friend116View.getContentView().setOnClickListener(new RobotFamilyComposeListener(this));

        friend500View.getContentView().setOnClickListener(new RobotFamilySixinListener(this));

        SmartImageView mYunMessageAvatar = friend500View.getAvatarView();
        // Thumbnails are shown through RoundedCornerProcessor to round their corners.
        if ( _500Buddyr != null && !TextUtils.isEmpty(_500Buddyr.photoUrl) ) {
            mYunMessageAvatar.setImageUrl(PhotoNameUtil.getThumbnailName(_500Buddyr.photoUrl),
                            new com.loopj.android.image.RoundedCornerProcessor());
        }
        
        SmartImageView mMessageAvatar = friend116View.getAvatarView();
        if ( xiaoXiaoHuoBuddy != null && !TextUtils.isEmpty(xiaoXiaoHuoBuddy.photoUrl) ) {
            mMessageAvatar.setImageUrl(PhotoNameUtil.getThumbnailName(xiaoXiaoHuoBuddy.photoUrl),
                            new com.loopj.android.image.RoundedCornerProcessor());
        }
        mMessageAvatar.setOnClickListener(new RobotFamilyNameCardListener(this));

        sixinView.getContentView().setOnClickListener(new RobotFamilyComposeOtherListener(this));
        SmartImageView mYunYunKa = sixinView.getAvatarView();
        if (yunYunKaBuddy != null && !TextUtils.isEmpty(yunYunKaBuddy.photoUrl)) {
            mYunYunKa.setImageUrl(PhotoNameUtil.getThumbnailName(yunYunKaBuddy.photoUrl),
                            new com.loopj.android.image.RoundedCornerProcessor());
        }
        mYunYunKa.setOnClickListener(new RobotNameCardClickListener(this));

        FriendListSystemItemView subscriptionItem = (FriendListSystemItemView) findViewById(
                R.id.friend_list_add_more_subscribtion);
        subscriptionItem.getContentView().setOnClickListener(new SubscriptionListClickListener(this));
        // The subscription item is hidden completely when subscriptions are off; on non-test
        // builds its content is hidden further down as well.
        subscriptionItem.setVisibility((!CommonUtils.isSubscriptionEnabled(this)) ? View.GONE : View.VISIBLE);
        // Outside test builds and test users, only the "500" item stays fully visible: the "114"
        // content, the whole "200" item and the subscription content are set to GONE.
        if ( !CommonUtils.isTestBuild() && !CommonUtils.isTestUser(this)) {
        	friend116View.setContentVisibility(View.GONE);
        	sixinView.setVisibility(View.GONE);
        	subscriptionItem.setContentVisibility(View.GONE);
        }
        findViewById(R.id.titlebar_left_btn).setOnClickListener(new RobotFamilyFinishClickListener(this));
        // Scrolling is handled by RobotFamilyScrollListener, which gets this activity.
        listView.setOnScrollListener(new RobotFamilyScrollListener(this));
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // info.position counts the header, so a result below 0 means the press was on the header
        // and no menu item is added.
        if ((info.position - listView.getHeaderViewsCount()) >= 0) {
            menu.add(0, UNSUBSCRIBE_MENU_ID, 0, R.string.friend_list_unsubscribe);
        }
    }
    
    /**
     * Item id used when adding the menu entry and matched in onContextItemSelected.
     */
    protected static final int UNSUBSCRIBE_MENU_ID = 0;
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	int type = item.getItemId();

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Turns the list position into an adapter index and checks it against getCount, which
        // returns 0 when subscriptions are disabled. In that case every press is logged as an
        // invalid index.
        int position = menuInfo.position - listView.getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            BuddyEntry buddyEntry = (BuddyEntry) adapter.getItem(position);
            switch (type) {
            	case UNSUBSCRIBE_MENU_ID: {
                    SubscriptionHelper.showConfirmDialog(this, buddyEntry.getDisplayName(), buddyEntry.accountId);
                    break;
                }
            }
        } else {
            MyLog.d("RobotFamilyListActivity.onContextItemSelected(): invalid index " + position);
        }
        // Returns true in every case, so the selection is consumed even when nothing was done.
        return true;
    }
    
    public void onDestroy() {

        super.onDestroy();
    }

    
    @Override
    protected void onPause() {
        // Unregistering here pairs with addListener in onResume, so a change in the cache cannot
        // refresh a paused screen.
        if (buddyDataChangeListener != null) {
            BuddyCache.removeListener(buddyDataChangeListener);
        }
        // Closes any guide popup still open from onResume before the screen leaves the foreground.
        UserGuideDialogUtils.dismissGuide();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rows on every resume, so changes made while the screen was paused show up.
        refreshData();

        BuddyCache.addListener(buddyDataChangeListener);
        // Resets the flag, then loads the images that were left pending on imageLoader.
        imageLoadEnabled = false;
        imageLoader.loadPendingImages();

        // The guide pointing at the create-sixin action is shown only when the
        // "rob_first_show_sixin" key has never been stored, and storing it afterwards keeps it to
        // one showing. The "rob_first_enter" preference is removed at the same moment.
        if (!PreferenceUtils.containsKey(this, "rob_first_show_sixin")) {
            PreferenceUtils.removePreference(this, 
                    "rob_first_enter");
            ArrayList<UserGuideDialogUtils.GuideItem> guideItemList = new ArrayList<UserGuideDialogUtils.GuideItem>();
            UserGuideDialogUtils.GuideItem guideItem1 = new UserGuideDialogUtils.GuideItem(R.string.user_guide_create_sixin,
                    R.drawable.newhand_pop_left_top, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_TOP, 
                    getResources().getDimensionPixelSize(R.dimen.user_guide_robot_left), 
                    getResources().getDimensionPixelSize(R.dimen.user_guide_robot_top));
            guideItemList.add(guideItem1);
            
            UserGuideDialogUtils.showGuide(guideItemList, this);
            
            PreferenceUtils.putBoolean2(this, "rob_first_show_sixin", true);
        }
    }

    /**
     * Does not load anything itself; the load happens in RobotFamilyLoadRunnable, queued on the UI
     * thread.
     */
    protected void refreshData() {
        runOnUiThread(new RobotFamilyLoadRunnable(this));
    }


	/**
	 * Adapter for the subscription rows. It holds the list passed to setBuddyEntries by reference
	 * and renders each entry as a FriendListSystemItemView.
	 */
	public static class RobotFamilyListAdapter extends BaseAdapter {
		protected ArrayList<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>();
		final RobotFamilyListActivity activity;

		protected RobotFamilyListAdapter(
				RobotFamilyListActivity activity) {
			this.activity = activity;
		}

		/**
		 * A null list is ignored and the current rows stay; any other list replaces the field and
		 * triggers a redraw.
		 */
		public void setBuddyEntries(ArrayList<BuddyEntry> buddyEntries) {
			if (buddyEntries != null) {
				this.buddyEntries = buddyEntries;
				notifyDataSetChanged();
			}
		}

		/**
		 * Reports 0 rows while subscriptions are disabled, which empties the list without clearing
		 * buddyEntries.
		 */
		public int getCount() {
			return CommonUtils.isSubscriptionEnabled(this.activity) ?  this.buddyEntries.size() : 0;
		}

		/**
		 * Does no bounds check, so callers must pass an index below getCount, as
		 * onContextItemSelected does.
		 */
		public Object getItem(int position) {
			return this.buddyEntries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills a recycled or new row with the entry's name, verified mark, signature, avatar and
		 * click handlers.
		 */
		public View getView(final int position, View v, ViewGroup parent) {
			// Recycled views are assumed to be FriendListSystemItemView, since this adapter
			// creates no other row type.
			if (v == null)
				v = new FriendListSystemItemView(this.activity, null);
			FriendListSystemItemView fm = (FriendListSystemItemView) v;
			BuddyEntry entry = (BuddyEntry) getItem(position);
			BuddyNameView nameView = (BuddyNameView) fm.findViewById(R.id.buddy_name_view);
			nameView.setName(entry.getDisplayName());
			nameView.setVerified(entry.verifiedType, false);

			// The signature is shown as the row's description text; empty values hide the description line.
			String sign = entry.signature;
			if (!TextUtils.isEmpty(sign)) {
				fm.setDescriptionVisibility(View.VISIBLE);
				fm.setDescription(sign);
			} else {
				fm.setDescriptionVisibility(View.GONE);
			}
	        // Collapses the row's expandable menu, because a recycled view may still be expanded
	        // from the entry it showed before.
	        ExpandableMenu chatAndInvite = (ExpandableMenu) v.findViewById(R.id.expandable_item);
			chatAndInvite.setExpanded(false);
			// Listeners are created anew on each bind so that they hold the entry this row shows
			// now, not the one the recycled view showed earlier.
			fm.getContentView().setOnClickListener(new RobotFamilyChatClickListener(this, entry));
			fm.setAvatarResource(R.drawable.ic_contact_list_picture_boy);
			SmartImageView mIcon = fm.getAvatarView();
			String url = PhotoNameUtil.getThumbnailName(entry.photoUrl);
			// Avatar requests go through the activity's shared PendingImageLoader.
			mIcon.setImageLoader(this.activity.imageLoader);

			// The placeholder is the boy picture, or the girl picture when isInvalidEntry() is
			// true; it is used both as the fallback image and as the image shown during loading.
			int defaultPhoto = R.drawable.ic_contact_list_picture_boy;
			if (entry.isInvalidEntry()) {
				defaultPhoto = R.drawable.ic_contact_list_picture_girl;
			}


			// With no thumbnail URL, or when downloads to the SD card are disabled, only the
			// placeholder is set and nothing is fetched.
			if (TextUtils.isEmpty(url) || CommonUtils.isSdcardDownloadDisabled()) {
				mIcon.setImageResource(defaultPhoto);
			} else {
				// The loader argument is null unless imageLoadEnabled is true, so the activity's
				// imageLoadEnabled flag decides whether the URL request goes through the pending
				// loader.
				mIcon.setImageUrl(url, Integer.valueOf(defaultPhoto),
						this.activity.imageLoadEnabled ? this.activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
			}
			mIcon.setOnClickListener(new RobotFamilyNameCardClickListener(this, entry));
			return v;
		}
	}
}
