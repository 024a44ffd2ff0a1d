/*
 * Caches animated-emoji views per message so that a list row can reattach a view that has already
 * loaded its animation instead of building it again. obtain returns the cached holder for a
 * message id, or builds and stores a new one. find also returns it, but only for the same Context.
 * remove and clearAll drop entries. Each holder owns a square LinearLayout around a MultiTouchView
 * that is fed from the message's SmileyPack.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel_mface.R;

public class MessageListItem$AnimemojiHolder {
	/**
	 * Static and keyed by message id, so holders outlive rows and every row shares them; the cache
	 * is built with a size argument of 4.
	 */
	private static android.support.v4.util.LruCache<Long, MessageListItem$AnimemojiHolder> cache = new AnimemojiHolderCache(4);
	ImageView placeholderView;
	private SmileyPack pack;
	MultiTouchView multiTouchView;
	private MessageItem messageItem;
	public LinearLayout contentLayout;
	private Context context;

	private MessageListItem$AnimemojiHolder(Context context, ImageView placeholderView, MessageItem messageItem) {
		this.messageItem = messageItem;
		this.context = context;
		this.placeholderView = placeholderView;
		int animemojiSize = (int) (context.getResources().getDimension(R.dimen.message_animemoji_size));
		// When the manager finds no pack, a pack built straight from the message text is used
		// instead.
		this.pack = AnimemojiManager.findAnimemoji(context, messageItem.text);
		if (this.pack == null) {
			pack = new SmileyPack(messageItem.text);
		}

		this.contentLayout = new LinearLayout(this.context);
		this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(animemojiSize, animemojiSize));
		this.multiTouchView = createMultiTouchView(animemojiSize);
		this.contentLayout.addView(this.multiTouchView);
		// A pack without a file leaves the view empty. With a file, the index is preferred over
		// the file path, and loading starts only after setMeta.
		if (this.pack.hasFile()) {
			if (this.pack.hasIndex()) {
				this.multiTouchView.setMeta(new BaseMeta(this.pack.getIndex(), "image/gif"), null);
			} else {
				this.multiTouchView.setMeta(new BaseMeta(this.pack.getFilePath(), "image/gif"), null);
			}
			this.multiTouchView.loadRawData();
		}
	}

	private MultiTouchView createMultiTouchView(int animemojiSize) {
		final MultiTouchView multiTouchView = new MultiTouchView(this.context);
		multiTouchView.setLayoutParams(new LinearLayout.LayoutParams(animemojiSize, animemojiSize));
		multiTouchView.setOnFetchRawDataListener(new AnimemojiFetchListener(this));
		multiTouchView.setKeepBounds(false);
		return multiTouchView;
	}

	public static MessageListItem$AnimemojiHolder obtain(Context context, ImageView placeholderView, MessageItem messageItem) {
		MessageListItem$AnimemojiHolder animemojiHolder = cache.get(Long.valueOf(messageItem.msgId));
		if (animemojiHolder == null) {
			animemojiHolder = new MessageListItem$AnimemojiHolder(context, placeholderView, messageItem);
			// The holder is stored only after construction finishes, so a constructor that throws
			// caches nothing.
			cache.put(Long.valueOf(messageItem.msgId), animemojiHolder);
		}
		return animemojiHolder;
	}

	/**
	 * The method returns null when no holder is cached, or when the cached holders were built for
	 * another screen's context; those are dropped then.
	 */
	public static MessageListItem$AnimemojiHolder find(Context context, MessageItem messageItem) {
		MessageListItem$AnimemojiHolder animemojiHolder = cache.get(Long.valueOf(messageItem.msgId));
		if (animemojiHolder != null && animemojiHolder.context != context) {
			cache.evictAll();
			animemojiHolder = null;
		}
		return animemojiHolder;
	}

	public static void clearAll() {
		cache.evictAll();
	}

	public static void remove(MessageItem messageItem) {
		cache.remove(Long.valueOf(messageItem.msgId));
	}

	public boolean isCached() {
		return cache.get(Long.valueOf(messageItem.msgId)) != null;
	}

	public boolean isAttached() {
		// True while contentLayout sits in some parent; bindAnimemoji and refreshAnimemoji move it
		// between rows.
		return this.contentLayout.getParent() != null;
	}
}
