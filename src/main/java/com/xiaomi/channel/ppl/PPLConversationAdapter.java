/*
 * Feeds the list from the static PPLConversationActivity.conversations list. Each row is built
 * once with a ConversationViewHolder as its tag, then filled in getView from one
 * ConversationItemData: status, unread badge, formatted last send time, a check box shown only in
 * edit mode, and an audio control. The control's play state comes from PlaybackManager. One shared
 * PPLAudioRefreshListener on every audio layout calls notifyDataSetChanged on a click, so all play
 * states are redrawn.
 */
package com.xiaomi.channel.ppl;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

class PPLConversationAdapter extends BaseAdapter {
	final PPLConversationActivity activity;
	/**
	 * One instance serves all rows; it is created in the constructor before any row exists.
	 */
	private ScaleableAudioPlayLayout.ScalebleAudioClickListener audioClickListener;

	PPLConversationAdapter(final PPLConversationActivity activity) {
		audioClickListener = new PPLAudioRefreshListener(this);
		this.activity = activity;
	}
	
	/**
	 * The holder and its view lookups live on the row's tag, so getView can reuse a recycled row
	 * without searching it again.
	 */
	private View createItemView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.ppl_conversation_list_item, null);
		ConversationViewHolder item = new ConversationViewHolder(this);
		item.infoView = (TextView) view.findViewById(R.id.info);
		item.unreadCountView = (TextView) view
				.findViewById(R.id.unread_count);
		item.timeView = (TextView) view.findViewById(R.id.time);
		item.audioView = view.findViewById(R.id.audio_view);
		item.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		item.audioPlayLayout = (ScaleableAudioPlayLayout) item.audioView.findViewById(R.id.scaleable_audio_play_layout);
		view.setTag(item);
		item.audioPlayLayout.setClickListener(audioClickListener);	
		return view;
	}

	@Override
	public int getCount() {
		return PPLConversationActivity.conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return PPLConversationActivity.conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		// 绑定数据
		ConversationItemData item = PPLConversationActivity.conversations.get(position);
		// A null item yields null instead of a row view.
		if (item == null) {
			return null;
		}
		View result = null;
		if (convertView == null) {
			result = createItemView();
		} else {
			result = convertView;
		}
		ConversationViewHolder holder = (ConversationViewHolder) result
				.getTag();
		holder.infoView.setText(item.status);

		// The badge is reset first because a recycled row keeps the previous item's text; the
		// count is compared as text, so only exactly "0" stays hidden and, for example, "3" shows
		// 3.
		holder.unreadCountView.setText("");
		holder.unreadCountView.setVisibility(View.INVISIBLE);
		if (!item.unreadCount.equals("0")) {
			holder.unreadCountView.setVisibility(View.VISIBLE);
			holder.unreadCountView.setText(item.unreadCount);
		}
		// lastSendTime is stored as text and parsed as a long, so a non-numeric value throws
		// NumberFormatException here.
		String time = XMDateUtils.formatTime(activity,
				Long.parseLong(item.lastSendTime));
		holder.timeView.setText(time);

		// The checked state comes from selectedIds by buddyId, not from the view, so a recycled
		// row shows its own item's selection.
		holder.checkBox.setChecked(activity.selectedIds.contains(item.buddyId));
		if(PPLConversationActivity.editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// The box takes no clicks or focus, so taps reach the list's item click listener, which
		// does the toggling.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
		PPLConversationActivity.bindAudio(item.attachment, holder.audioPlayLayout, activity,null);
        final PlaybackManager playbackManager = PlaybackManager.getInstance(activity);
        // With a titled attachment, the state is whatever PlaybackManager holds for that title;
        // otherwise the layout gets an event built from 3.
        if (item.attachment != null && !TextUtils.isEmpty(item.attachment.title)) {
            AudioPlayEvent event = playbackManager.getStatusFor(item.attachment.title);
            holder.audioPlayLayout.updatePlayState(event);
        } else {//TODO 没有音频附件是否应该初始化播放控件 应该如何初始化 audo plgin
            holder.audioPlayLayout.updatePlayState(new AudioPlayEvent(3));
        }
		return result;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
