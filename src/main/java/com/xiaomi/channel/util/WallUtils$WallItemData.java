/*
 * Holds one wall post, either cached locally or parsed from the server, together with the quoted
 * original when the post is a forward. The wall utilities fill instances field by field or through
 * the all-fields constructor. copyFrom overwrites an instance in place, and the class is
 * Serializable. Identity rests on actId alone: equals ignores every other field.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.data.Attachment;

import java.io.Serializable;

public class WallUtils$WallItemData implements Serializable {
	private static final long serialVersionUID = 6693550120074665138L;
			/**
			 * Local row id (_id) when the item is read from the wall table; items parsed from the
			 * server leave it 0.
			 */
			public long	id;
	public String actId;
	public String content;
	/**
	 * Buddy row id of the poster; parsing sets -1 when the poster is not a stored buddy.
	 */
	public long posterId;
	public String posterNick;
	public String posterUuid;
	public long postTime;
	public Attachment attachment;
			public long	attachmentId;
	public double latitude;
	public double longitude;
	public int forwardCount;
	public int replyCount;
	public int likeCount;
			public String	whereFrom;
			public boolean	liked;
	public String newerReply;
	public String latestReply;
	/**
	 * Like avatars packed as "icon;uuid" pairs in reverse server order, with "none" written for a
	 * missing icon.
	 */
	public String likeAvatarUrls;
	/**
	 * Set and read by the wall utilities: 0 normal, 1 sending, 2 after a successful post or
	 * forward, 3 failed, 4 when the quoted original was deleted.
	 */
	public int status;
	public String origActId;
	public String origContent;
	public String origNick;
	public String origAccount;
	public String metadata;
	public String origMetadata;
	public String appMetadata;
	/**
	 * Parsed form of appMetadata; null when appMetadata is empty.
	 */
	public WallUtils$WallMetaData metaData;

	public WallUtils$WallItemData() {

	}

			/**
			 * Parameter names differ from field names: where fills whereFrom, latest fills
			 * latestReply, and the quote* parameters fill the orig* fields.
			 */
			public WallUtils$WallItemData(long id, String actId, String content, long posterId, String posterNick, String posterUuid, long postTime,
								Attachment attachment, long attachmentId, double latitude, double longitude, int forwardCount, int replyCount, int likeCount, String where, boolean liked, String newerReply,
								String latest, String likeAvatarUrls, int status, String quoteActId, String quoteContent,
								String quoteNick, String quoteAccount, String metadata, String quoteMetaData, String appMetadata,
								WallUtils$WallMetaData metaData) {
		this.id = id;
		this.actId = actId;
		this.content = content;
		this.posterId = posterId;
		this.posterNick = posterNick;
		this.posterUuid = posterUuid;
		this.postTime = postTime;
		this.attachment = attachment;
		this.attachmentId = attachmentId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.forwardCount = forwardCount;
		this.replyCount = replyCount;
		this.likeCount = likeCount;
		this.whereFrom = where;
		this.liked = liked;
		this.newerReply = newerReply;
		this.latestReply = latest;
		this.likeAvatarUrls = likeAvatarUrls;
		this.status = status;
		this.origActId = quoteActId;
		this.origContent = quoteContent;
		this.origNick = quoteNick;
		this.origAccount = quoteAccount;
		this.metadata = metadata;
		this.origMetadata = quoteMetaData;
		this.appMetadata = appMetadata;
		this.metaData = metaData;
	}

	/**
	 * Copies every field from item and shares its Attachment and WallMetaData objects rather than
	 * cloning them; a null item leaves this one unchanged.
	 */
	public void copyFrom(WallUtils$WallItemData item) {
		if (item != null) {
			this.id = item.id;
			this.actId = item.actId;
			this.content = item.content;
			this.posterId = item.posterId;
			this.posterNick = item.posterNick;
			this.posterUuid = item.posterUuid;
			this.postTime = item.postTime;
			this.attachment = item.attachment;
			this.attachmentId = item.attachmentId;
			this.latitude = item.latitude;
			this.longitude = item.longitude;
			this.forwardCount = item.forwardCount;
			this.replyCount = item.replyCount;
			this.likeCount = item.likeCount;
			this.whereFrom = item.whereFrom;
			this.liked = item.liked;
			this.newerReply = item.newerReply;
			this.latestReply = item.latestReply;
			this.likeAvatarUrls = item.likeAvatarUrls;
			this.status = item.status;
			this.origActId = item.origActId;
			this.origContent = item.origContent;
			this.origNick = item.origNick;
			this.origAccount = item.origAccount;
			this.metadata = item.metadata;
			this.origMetadata = item.origMetadata;
			this.appMetadata = item.appMetadata;
						this.metaData = item.metaData;
		}
	}

	/**
	 * Two items are equal when their actId strings are equal, whatever the other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		return o == null ? false : actId.equals(((WallUtils$WallItemData) o).actId);
	}

	}
