/*
 * Cursor adapter for the PPL chat list that shows rows in reverse cursor order, with an optional
 * show-more row at position 0. Each bound row becomes a ComposeItemData held in an LRU cache,
 * which every notifyDataSetChanged and content change empties. It tracks edit-mode selection in
 * checkedIds, whose meaning flips while refreshPending is set. It also forwards audio requests to
 * the PlaybackManager singleton along with its HandlerObserver. On each content change it updates
 * paging, the guide step and the system tips.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.XMBitmapFactory.RefBitmap;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class PPLComposeAdapter extends CursorAdapter {

	private static final int MAX_CACHE_SIZE = 50;
	final PPLComposeActivity activity;
	private LayoutInflater inflater;

	private PPLComposeActivity contextActivity;

	/**
	 * When true, getCount adds one row and getView returns the show-more view at position 0.
	 */
	private boolean showMore = false;

	/**
	 * Keyed by message id (cursor column 8); the ItemLruCache holds at most 50 items.
	 */
	private final LinkedHashMap<Long, ComposeItemData> itemCache;

	private HandlerObserver voicePlayer;
	/**
	 * Receives playback events through voicePlayer; it is built at field init so it exists before
	 * the constructor wraps it.
	 */
	private Handler handler = new ComposeMessageHandler(this);
	/**
	 * Largest createdTime among bound direction "1" items; it stays 0 until one is bound and is
	 * never reset here.
	 */
	private long latestCreatedTime = 0;
	
	public PPLComposeAdapter(PPLComposeActivity activity, Context context,
			Cursor cursor, boolean showMore) {
		super(context, cursor, true);
		this.activity = activity;
		// The context must be a PPLComposeActivity, or this cast throws.
		this.contextActivity = (PPLComposeActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Capacity 10, load factor 1 and access order true make the map evict the items read least
		// recently.
		itemCache = new ItemLruCache(this, 10, 1f, true, activity);
		voicePlayer = new HandlerObserver(handler);
		checkedIds = new HashSet<Long>();
		
		this.showMore = showMore;
	}

	/**
	 * Returns the cached item for id, or else builds one from the cursor's current row. It returns
	 * null when nothing is cached and the cursor is closed or off its rows. A new item is stored
	 * under its own messageId, which equals id when id came from column 8 of the same row.
	 */
	private ComposeItemData getOrCreateItem(long id, Cursor cursor) {
		ComposeItemData item = itemCache.get(id);
		if (item == null) {
			if (cursor != null && isCursorValid(cursor)) {
				item = new ComposeItemData(activity, cursor, activity.buddyEntry);
				itemCache.put(item.messageId, item);
			}
		}
		return item;
	}

	
	/**
	 * Inserts a local type 25 message to the current buddy, with both times set to now.
	 */
	private void sendSystemMessage(String msg) {
		MessageData messageData = new MessageData(msg, true, true, 0, System.currentTimeMillis(), System.currentTimeMillis(),
				activity.buddyEntry.rowId, null, 0,
				25, null, 0,0, null);
		WifiMessage$Sms.insertMessage(messageData, activity);
	}

	private boolean isCursorValid(Cursor cursor) {
		return !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast();
	}

	/**
	 * Each tip fires when guideStep reaches its threshold and its id is not in the activity's
	 * history. At guideStep 6 with neither id recorded, both messages are inserted in one call and
	 * the guide dialog is shown.
	 */
	private void addSystemTips() {
		ArrayList<String> history = activity.getSysMsgIds();
		
		if (activity.guideStep >= 3 && !history.contains("004")) {
			String msg = activity.getString(R.string.ppl_compose_sysmsg_004);
			sendSystemMessage(msg);
		} 
		if (activity.guideStep >= 6 && !history.contains("006")) {		
			String msg = activity.getString(R.string.ppl_compose_sysmsg_006);
			sendSystemMessage(msg);
			showGuideDialog();
		}
		
	}

	private void showGuideDialog() {
		ArrayList<UserGuideDialogUtils.GuideItem> guideItems = new ArrayList<UserGuideDialogUtils.GuideItem>();
		UserGuideDialogUtils.GuideItem exchangeItem = new UserGuideDialogUtils.GuideItem(
				R.string.user_guide_ppl_exchange,
				R.drawable.newhand_pop_right_down,
				UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_BOTTOM,
				(int)activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_right),
				(int)activity.getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_bottom)
				);
		guideItems.add(exchangeItem);

		if (!guideItems.isEmpty()) {
			UserGuideDialogUtils.showGuideDialog(guideItems, activity);
		}
	}

	/**
	 * Inflated fresh on every call, with its own click listener.
	 */
	private View createShowMoreView() {
		View view = inflater.inflate(R.layout.msg_item_show_more, null);
		View showMoreLayout = view
				.findViewById(R.id.show_more_msg_btn);
		View.OnClickListener showMoreListener = new ShowMoreClickListener(this);
		showMoreLayout.setOnClickListener(showMoreListener);
		return view;
	}

	public LinkedHashMap<Long, ComposeItemData> getItemCache() {
		return itemCache;
	}

	public void deleteMessage(long id) {
		PlaybackManager.getInstance(activity).removeRequest(id);	
	}

	public void sendMessage(long id, long messageId, int msgType, String content,String path, boolean bOfficialAccount) {
		PlaybackManager.getInstance(activity).addOrUpdateRequest(id, messageId, msgType, content,path, voicePlayer, bOfficialAccount);
	}

	/**
	 * changeCursor closes the old cursor. If a refresh is pending, markNeedsRefresh runs again and
	 * empties checkedIds, so exclusions from the old cursor do not carry over.
	 */
	public void replaceCursor(Cursor c, boolean showMore) {
		super.changeCursor(c);
		if (refreshPending) {
			markNeedsRefresh();
		}
		this.showMore = showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}
	
	public PPLComposeActivity getActivity() {
		return contextActivity;
	}

	private boolean checkable = false;
	/**
	 * Package-visible so SelectionCheckListener can edit it; read together with refreshPending to
	 * know the selection.
	 */
	HashSet<Long> checkedIds;

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		
		// Column 8 is the message id used as the cache key; the _id column only feeds the checkbox
		// listener.
		long messageId = cursor.getLong(8);
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		ComposeItemData item = getOrCreateItem(messageId, cursor);	
		PPLComposeListItemLL v = (PPLComposeListItemLL) view;
		
		if (item != null) {
			v.setVisibility(View.VISIBLE);
			if (!item.isKaichangAudio) {
				v.setPadding(14, 14, 14, 14);
			} else {
				v.setPadding(0, 0, 0, 0);
			}
			// Only direction "1" rows move latestCreatedTime, and only upward.
			if (item.direction.equals("1")){
				if ( latestCreatedTime < item.createdTime)
				this.latestCreatedTime = item.createdTime;
			}

			// The next cursor row is drawn just above this one, since rows are reversed. Example:
			// a gap of 240000 ms (4 min) is under 300000 and hides the stamp, while a gap of
			// 360000 keeps it. The last cursor row always keeps its stamp unless it is
			// isKaichangAudio.
			item.showTimestamp = true;
			if (!cursor.isLast()) {
				cursor.moveToNext();
				ComposeItemData nextItem = getOrCreateItem(cursor.getLong(8), cursor);	
				// Moves back so the cursor stays on the row being bound; the look-ahead has also
				// cached the next item.
				cursor.moveToPrevious();
				if (nextItem != null) {
					if (item.createdTime - nextItem.createdTime < 5 * 60
							* 1000) {
						item.showTimestamp = false;
					}
				}
			}
			if (item.isKaichangAudio) {
				item.showTimestamp = false;
			}
			
			v.setHandler(handler);
			
			// A new listener on each bind carries this row's _id and replaces the one from the
			// recycled view's previous bind.
			v.deleteCheckBox.setOnCheckedChangeListener(new SelectionCheckListener(this, id));
			v.setEditMode(checkable);
			
			
			v.bindMessage(this, item);
			if (item.isKaichangAudio) {
				// The first isKaichangAudio row bound while autoPlayPending is set gets stopAudio,
				// and the flag is cleared so later binds skip this.
				if (activity.autoPlayPending) {
					v.stopAudio();
					activity.autoPlayPending = false;
				}
			}
		} else {
			// Rows with no readable item are hidden rather than removed, so getCount does not
			// change.
			v.setVisibility(View.GONE);
			MyLog.info("no message for " + messageId);
		}
	}

	public boolean isShowMore() {
		return showMore;
	}

	public long getLatestCreatedTime() {
		return latestCreatedTime;
	}
	
	public boolean isCheckable() {
		return checkable;
	}

	/**
	 * Puts checkedIds into exclusion mode and empties it, so every row counts as selected until
	 * some are unchecked.
	 */
	public void markNeedsRefresh() {
		refreshPending = true;
		checkedIds.clear();
	}
	
	boolean refreshPending = false;
	
	public boolean needsRefresh() {
		return refreshPending;
	}
	
	@Override
	public int getCount() {
		Cursor c = this.getCursor();
		// A closed cursor reports no rows even when showMore is set; getCursor must not return
		// null here.
		if (c.isClosed())
			return 0;
		return showMore ? c.getCount() + 1 : c.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Mirrors getView's reversal. Example: 10 rows with showMore give a count of 11. Position
		// 1 maps to cursor row 9, the same row getView shows there. Position 0 maps to row 10,
		// which does not exist, so CursorAdapter returns 0.
		return super.getItemId(getCount() - 1 - position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 is the show-more row; later positions shift down one so the cursor mapping
		// below ignores it.
		if (showMore) {
			if (position == 0) {
				return createShowMoreView();
			} else {
				--position;
			}
		}
		
		View history = convertView;
		
		Cursor c = this.getCursor();

		// With a closed cursor, convertView is returned as given and is not bound.
		if (!c.isClosed()) {
			// A recycled show-more view has the wrong layout, so a new row view is inflated
			// instead.
			if (convertView != null && convertView.findViewById(R.id.show_more_msg) != null) {
				history = null;
			} else {
				history = convertView;
			}
			if (history != null) {
                // A reused row may hold a ref-counted bitmap under received_image; it is released
                // and the tag cleared before rebinding.
                RefBitmap b = (RefBitmap) history.getTag(R.id.received_image);
                if (b != null) {
                	b.release();
                    history.setTag(R.id.received_image, null);
                }
			}
			
			// Reverses the order: after the shift, position 0 shows the last cursor row.
			c.moveToPosition(c.getCount() - 1 - position);
			if (history == null) {
				history = newView(activity, c, parent);
			}
			bindView(history, activity, c);
		}
		return history;
	}
	
	public boolean isAllSelected() {
		// All rows count as selected in two cases. Either nothing is excluded while a refresh is
		// pending, or every row is listed while no refresh is pending and there is no "show more"
		// row.
		return refreshPending && checkedIds.isEmpty()
				|| !refreshPending && !showMore && checkedIds.size() >= getCount();
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public final HashSet<Long> getCheckedIds() {
		return checkedIds;
	}

	/**
	 * Also leaves exclusion mode, so an empty set then means nothing is selected.
	 */
	public void clearSelection() {
		checkedIds.clear();
		refreshPending = false;
	}

	public void enterEditMode() {
		setCheckable(true);
		clearSelection();
		notifyDataSetChanged();
	}

	public void exitEditMode() {
		setCheckable(false);
		clearSelection();
		notifyDataSetChanged();
	}

	/**
	 * The message ids to act on: the picked rows, or, while a refresh is pending, every row of the
	 * cursor that checkedIds does not keep.
	 */
	public HashSet<Long> getSelectedIds() {
		if (!refreshPending) {
			// Returns a copy, so callers may change it without touching checkedIds.
			return new HashSet<Long>(checkedIds);
		}
		HashSet<Long> ids = new HashSet<Long>();
		Cursor c = getCursor();
		// Walks every cursor row from the first and leaves the cursor past its last row; getView
		// repositions it before each bind.
		if (c != null && !c.isClosed() && c.moveToFirst()) {
			do {
				long id = c.getLong(8);
				if (!checkedIds.contains(id)) {
					ids.add(id);
				}
			} while (c.moveToNext());
		}
		return ids;
	}
	
	public void toggleAudio() {
		if(PlaybackManager.getInstance(activity).hasQueuedRequests()){
			PlaybackManager.getInstance(activity).playNext();
		}
	}

	public void pauseAudio() {
		PlaybackManager.getInstance(activity).clearQueue();
	}

	public void stopAudio() {
		PlaybackManager.getInstance(activity).playNext();
		
	}

	public boolean isAudioPlaying() {
		return PlaybackManager.getInstance(activity).hasQueuedRequests();
	}

	public void loadMore() {
		PlaybackManager.getInstance(activity).pause();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.ppl_compose_list_item, parent, false);
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is emptied so the next binds rebuild every item, and recompute showTimestamp,
		// from the cursor.
		super.notifyDataSetChanged();
		itemCache.clear();
	}

	public void releaseAudio() {
		PlaybackManager.getInstance(activity).resume();
	}
	
	@Override
	protected void onContentChanged() {
		// super requeries the cursor, since the adapter was built with autoRequery true; the stale
		// cache is dropped after that.
		super.onContentChanged();
		
		itemCache.clear();
		
		if (this.getCursor() != null && !this.getCursor().isClosed()) {
			// A cursor holding at least PAGE_SIZE rows turns the show-more row on, and fewer rows
			// turn it off.
			if (activity.adapter.getCursor().getCount() >= activity.PAGE_SIZE) {
				activity.adapter.setShowMore(true);
			} else {
				activity.adapter.setShowMore(false);
           }
		}

		// The guide step is recomputed first because addSystemTips reads it.
		activity.guideStep = activity.computeGuideStep();
		activity.titleBar.showProgress(activity.guideStep);
		
		addSystemTips();
	}

	public HandlerObserver getVoicePlayer() {
		return voicePlayer;
	}
}
