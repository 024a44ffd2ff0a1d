/*
 * Holds one chat row for the compose list, read by column position from a message cursor plus the
 * buddy's row id. The adapter sets display flags on it later, and toString dumps the main fields
 * for logging.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.Context;
import android.database.Cursor;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;

public class ComposeItemData {
	
	public long targetId ;
	public long messageId ;
	/**
	 * Keeps "0" only when the constructor gets a null cursor or buddy; otherwise column 1
	 * overwrites it.
	 */
	public String direction = "0" ;
	public String content ;
	public long createdTime ;
	public Attachment attachment;
	/**
	 * PPLComposeAdapter.bindView decides this, not the constructor.
	 */
	public boolean showTimestamp = false;
	public String extraText;
	public int state;
	public int msgType ;
	/**
	 * Set only for msgType 28 rows; the adapter then drops their padding and timestamp.
	 */
	public boolean isKaichangAudio = false;
	
	public ComposeItemData(){
		
	}
	public ComposeItemData(Context ctx, Cursor cursor, BuddyEntry buddy) {
		if (cursor != null && buddy != null ) {
			// Columns are read by fixed index (0 content, 1 direction, 3 state, 6 createdTime, 8
			// messageId, 9 msgType), so the cursor must already sit on a row.
			createdTime = cursor.getLong(6);
			direction = cursor.getString(1);

			targetId = buddy.rowId;
			content = cursor.getString(0);
			messageId = cursor.getLong(8);
			msgType = cursor.getInt(9);
			state = cursor.getInt(3);
			
			if (msgType == 23) {
				this.attachment = WifiMessage$Sms.getAttachmentByExtId(messageId,ctx);
			} 
			// Type 28 loads the attachment the same way as type 23 and also sets isKaichangAudio.
			if (msgType == 28) {
				this.attachment = WifiMessage$Sms.getAttachmentByExtId(messageId,ctx);
				this.isKaichangAudio = true;	
			} 
			// Types 25 and 26 get direction "2" whatever column 1 held; the system messages that
			// the adapter and ExchangeCardTask insert use type 25.
			if (msgType == 25
					|| msgType == 26) {
				direction = "2";
			}
		} else {
			// With a null argument every field keeps its default, so targetId and messageId stay
			// 0.
			MyLog.error("PPLComposeItemData 初始化错误，参数null");
		}
	}
	
	@Override
	public String toString(){
		return " msgType= " + msgType + " msg= " + content + " createdTime= " + createdTime + 
				" direction= " + direction + " targetId= " + targetId + " messageId= " 
				+ messageId + " isKaichangAudio= " + isKaichangAudio;
	}
}
