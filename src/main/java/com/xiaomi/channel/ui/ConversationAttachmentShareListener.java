/*
 * Shows the location carried by a conversation item's attachment through CommonUtils.showLocation,
 * labelled with a name and the message body.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.Attachment;

class ConversationAttachmentShareListener implements View.OnClickListener {

    final ConversationListItem item;

    ConversationAttachmentShareListener(ConversationListItem li) {
        item = li;
    }

    @Override
    public void onClick(View v) {
        String title;
        // An outbound status of -1 labels the location with the conversation's display name. Any
        // other status uses the current account's nickname.
        if (item.itemData.getOutboundStatus() == -1) {
            title = item.itemData.getDisplayName();
        } else {
            title = XiaoMiAccount.getInstance(item.getContext()).getNickname();
        }
        Attachment attachment = item.itemData.getAttachment();
        if (attachment != null) {
            // This is called before the getters below read the coordinates, so keep the order.
            attachment.parseLocation();
            CommonUtils.showLocation((Activity) item.getContext(),
                    attachment.getLng2(), attachment.getLat2(), title, item.itemData.getBody());
        }
    }
}
