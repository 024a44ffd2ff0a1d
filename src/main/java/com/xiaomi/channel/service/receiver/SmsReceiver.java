package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;

public class SmsReceiver extends BroadcastReceiver {

	private static final String keywordOne = "激活";
	private static final String keywordTwo = "解除";

    @SuppressWarnings("deprecation")
	final void processSms(Context context, Intent intent) {
        // retrieve the SMS message received
        Bundle bundle = intent.getExtras();
        // if the SMS message is not empty
        if (bundle != null) {
            try{
            // pdus is a generic name for protocol data units,
            // which is the industry name for a message
            // the object array "pdus" that contains the SMS messages
            // are retrieved from the bundle object
	            Object[] pdus = (Object[]) bundle.get("pdus");
	            // Every entry in the bundle's pdus array becomes one SmsMessage. A missing pdus
	            // entry throws here, and the catch below logs it.
	            SmsMessage[] messages = new SmsMessage[pdus.length];
	            for (int i=0; i<pdus.length; i++) {
	                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	            }
	
	            for (SmsMessage message : messages) {
	            	String msgBody = message.getMessageBody();
	            	XiaoMiJID account = XiaoMiAccount.getInstance(context);
	            	// The account is fetched for each message. A null account, or any keyword or
	            	// user-id mismatch, skips that message.
	            	if (account != null && !msgBody.contains(keywordTwo) && msgBody.contains(account.getUserId()) && msgBody.contains(keywordOne)) {
	            		String lowerBody = msgBody.toLowerCase();
	            		// The search runs on a lowercased copy, so an uppercase scheme also
	            		// matches. The index is then applied to the original body, which keeps the
	            		// link's own case.
	            		int index = lowerBody.indexOf("http://");
	            		if (index != -1) {
	            			int end = index;
	            			while (end < msgBody.length()) {
	            				if (Character.isWhitespace(msgBody.charAt(end))) {
	            					break;
	            				}
	            				end++;
	            			}
	            			String webUrl = msgBody.substring(index, end);
	            			if (!TextUtils.isEmpty(webUrl)) {
	            				if (PhoneRegisterHelper.checkUrlReachable(context, webUrl)) {
	            					PhoneRegisterHelper.markWebRequestDone(context);
	            				} else {
	            					PhoneRegisterHelper.setWebRequestUrl(context, webUrl);
	            				}
	            			}
	            		}
	            	}
	            }
            } catch (Throwable e) {
            	// Any failure, such as a malformed PDU, is only logged, and it stops processing of
            	// the remaining messages in this intent.
            	MyLog.warn(e);
            }
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        // The application context is kept because the task runs after this onReceive call has
        // returned.
        context = context.getApplicationContext();
        ChannelApplication.execute(new SmsProcessTask(this, context, intent));
    }

}
