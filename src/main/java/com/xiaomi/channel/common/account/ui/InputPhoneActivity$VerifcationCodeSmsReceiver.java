package com.xiaomi.channel.common.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Subclasses get the first run of digits after the first colon in a matching message.
 */
public abstract class InputPhoneActivity$VerifcationCodeSmsReceiver extends BroadcastReceiver {
    public abstract void onCodeReceived(String code);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // A missing "pdus" extra or a malformed PDU throws; the catch below logs it and
                // ignores the broadcast.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; ++i) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                for (SmsMessage message : messages) {
                    String body = message.getMessageBody();
                    // Only messages naming the sender, in either script, are scanned for a code.
                    boolean found = body.contains("示例公司") ||
                                    body.contains("示例聊天") ||
                                    body.contains("ExampleChat");
                    if (found) {
                        body = body.toLowerCase();
                        // The full-width colon is tried first, then the ASCII one.
                        int startIndex = body.indexOf("：");
                        if (startIndex == -1) {
                            startIndex = body.indexOf(":");
                        }
                        if (startIndex >= 0) {
                            // Skips to the first digit after the colon; for "code: 123456." this
                            // picks "123456".
                            while ((startIndex < body.length()) &&
                                    !Character.isDigit(body.charAt(startIndex))) {
                                ++startIndex;
                            }
                            int endIndex = startIndex;
                            while ((endIndex < body.length()) &&
                                    Character.isDigit(body.charAt(endIndex))) {
                                ++endIndex;
                            }
                            // A colon with no digits after it yields nothing, and the next message
                            // is tried.
                            if (endIndex > startIndex) {
                                onCodeReceived(body.substring(startIndex, endIndex));
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                MyLog.error(e);
            }
        }
    }
}
