/*
 * Posts one message to the server in the background and handles the reply on the UI thread.
 * SixinManager.resendMessage appends the message to its target's cache before running this task.
 * On "ok" the target's messages are loaded again. On "error" the message is removed from that
 * cache, and the server's code picks either an add-friend dialog or a toast. A null reply, or one
 * without a "result" key, marks the message read and tells listeners loading ended.
 */
package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SendMessageTask extends AsyncTask<Void, Void, String> {
    final SixinMessage message;
    /**
     * Text, resource and type are copied from the message by the caller and sent as given.
     */
    final String msg;
    final String resource;
    final int msgType;

    final SixinManager manager;
    final Context context;

    SendMessageTask(SixinManager manager, Context context, SixinMessage message, String msg, String resource, int msgType) {
        this.manager = manager;
        this.context = context;
        this.message = message;
        this.msg = msg;
        this.resource = resource;
        this.msgType = msgType;
    }

    @Override
    protected String doInBackground(Void... params) {
        return postInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onPostResult(result);
    }

    protected void onPostResult(String result) {
        // postMessage returns null after an IOException.
        if (result == null) {
            message.isRead = true;
            manager.notifyListenersEnd();
            MyLog.logDebug("postNewSixin result == null");
        } else {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("result")) {
                    String str = object.optString("result");
                    // Starts a LoadMessagesTask in REFRESH mode for the message's target.
                    if ("ok".equalsIgnoreCase(str)) {
                        manager.refreshMessages(context, message.targetId,
                                LoadMode.REFRESH);
                    } else if ("error".equalsIgnoreCase(str)) {
                        // Removes the failed message from the cache of its own target, where
                        // resendMessage appended it.
                        List<SixinMessage> msgs = SixinManager.messageCache
                                .get(message.targetId);
                        // The cache may hold no list for this target, and then there is nothing to
                        // remove.
                        if (msgs != null) {
                            msgs.remove(message);
                        }
                        // code and description are read with optString, so missing keys give empty
                        // strings. The description is the toast text for any code not handled
                        // below.
                        String code = object.optString("code");

                        String content = object.optString("description");
                        // Code 85003 shows a dialog instead of a toast. Its button opens a compose
                        // screen for the buddy through AddFriendDialogClickListener.
                        if ("85003".equals(code)) {
                            // 提醒发消息发送方先添加对方为好友
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    context);
                            // The buddy is looked up in BuddyCache by full account, and its
                            // display name fills the tip format.
                            BuddyEntry buddy = BuddyCache
                                    .getByAccount(JIDUtils
                                            .getFullAccount(message.targetId),
                                            context);
                            String buddyName = buddy.getDisplayName();
                            dialogBuilder.setMessage(String.format(
                                    context.getString(R.string.sixin_add_friend_tips),
                                    buddyName));
                            dialogBuilder.setPositiveButton(
                                    R.string.sixin_began_conversation,
                                    new AddFriendDialogClickListener(this,
                                            buddy));
                            dialogBuilder.show();
                        } else {
                            // Codes 85001 and 85000 put the server's reason into a limit message,
                            // 85002 uses a fixed text, and 85005 shows the reason as is. getString
                            // throws when reason is absent, which lands in the catch and shows no
                            // toast.
                            if ("85001".equals(code)) {
                                String limit = object.getString("reason");
                                content = String.format(
                                        context.getString(R.string.sixin_number_limit),
                                        limit);
                            } else if ("85000".equals(code)) {
                                String limit = object.getString("reason");
                                content = String.format(
                                        context.getString(R.string.sixin_sender_limit),
                                        limit);
                            } else if ("85002".equals(code)) {
                                content = context.getString(R.string.sixin_private_limit);
                            } else if ("85005".equals(code)) {
                                content = object.getString("reason");
                            }
                            Toast.makeText(context, content, Toast.LENGTH_LONG)
                                    .show();

                        }
                    }
                } else {
                    // A reply without a "result" key is handled like a null reply.
                    message.isRead = true;
                    manager.notifyListenersEnd();
                }
            } catch (JSONException e) {
                // Parse errors are only printed, with no feedback in the UI.
                e.printStackTrace();
            }
        }
    }

    protected String postInBackground(Void... params) {
        // msgType is sent as a string, and postMessage turns a null resource into an empty one.
        String resp = manager
                .postMessage(context, message.targetId,
                        msg, resource,
                        String.valueOf(msgType));
        // After every send attempt, whether it worked or not, the intro thread gets a fresh time
        // and the intro text, because newMessage is false here.
        manager.updateIntroThread(context, false);
        return resp;
    }

}
