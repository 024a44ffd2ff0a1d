/*
 * Loads an open-app message's data in the background and binds it to the list item afterwards.
 * doInBackground reads the OpenApp2 row whose id is the message's auxTime and caches its
 * ContentValues by msgId. It also stores an image attachment (JPEG first, then PNG) and the speex
 * audio attachment on the list item. onPostExecute binds the cached content, binds the image
 * unless it is still downloading, and binds the audio when present.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

class MessageAttachmentLoadTask extends AsyncTask<Void, Void, Void> {
  final MessageListItem listItem;
  final MessageItem message;

  MessageAttachmentLoadTask(MessageListItem listItem, MessageItem message) {
    this.listItem = listItem;
    this.message = message;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Uri uri = ContentUris.withAppendedId(
        WifiMessage.OpenApp2.CONTENT_URI, message.auxTime);
    Cursor cursor = listItem.context.getContentResolver().query(
        uri, WifiMessage.OpenApp2.PROJECTION, null, null, null);
    ContentValues values = WifiMessage.OpenApp2.toContentValues(cursor);
    if (cursor != null) {
      cursor.close();
    }
    // onPostExecute reads these values back from this shared cache by msgId, not from a field of
    // the task.
    MessageListItem.valuesCache.put(message.msgId, values);
    listItem.openAppImageAttachment = WifiMessage$Sms.getAttachmentByMimeType(
        message.msgId, "image/jpeg", listItem.context);
    if (listItem.openAppImageAttachment == null) {
      listItem.openAppImageAttachment = WifiMessage$Sms.getAttachmentByMimeType(
          message.msgId, "image/png", listItem.context);
    }
    listItem.openAppAudioAttachment = WifiMessage$Sms.getAttachmentByMimeType(
        message.msgId, "audio/x-speex", listItem.context);
    return null;
  }
  
  @Override
  protected void onPostExecute(Void result) {
    ContentValues values = MessageListItem.valuesCache.get(message.msgId);
    if (values != null) {
      listItem.bindOpenAppContent(message);
    }

    if (listItem.openAppImageAttachment != null
        && listItem.openAppImageAttachment.url != null) {
      if (!AttachmentUtils.isDownloading(listItem.openAppImageAttachment.url)) {
        // The image view is found by a tag equal to msgId. If the row now shows another message,
        // no view matches and the image is left unbound.
        ImageView iv = (ImageView) listItem.findViewWithTag(message.msgId);
        if (iv != null) {
          listItem.bindOpenAppImage(message, iv);
        }
      }
    }
    
    if (listItem.openAppAudioAttachment != null) {
      listItem.bindOpenAppAudio(message);
    }
  }
}
