package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.xiaomi.channel.common.utils.MyLog;

public abstract class InputPhoneActivity$VerifcationCodeSmsReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Bundle extras = intent.getExtras();
    if (extras != null)
    {
      try
      {
        Object[] pdus = (Object[])extras.get("pdus");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int j = 0; j < pdus.length; j++)
          messages[j] = SmsMessage.createFromPdu((byte[])pdus[j]);
        int count = messages.length;
        for (int k = 0; k < count; k++)
        {
          String body = messages[k].getMessageBody();
          if ((!body.contains("小米")) && (!body.contains("米聊")) && (!body.contains("MiTalk")))
            continue;
          body = body.toLowerCase();
          int start = body.indexOf("：");
          if (start == -1)
            start = body.indexOf(":");
          if (start < 0)
            continue;
          // the code is the first run of digits after the colon
          while ((start < body.length()) && (!Character.isDigit(body.charAt(start))))
            start++;
          int end = start;
          while ((end < body.length()) && (Character.isDigit(body.charAt(end))))
            end++;
          if (end <= start)
            continue;
          onCodeReceived(body.substring(start, end));
          break;
        }
      }
      catch (Throwable e)
      {
        MyLog.error(e);
      }
    }
  }

  public abstract void onCodeReceived(String code);
}
