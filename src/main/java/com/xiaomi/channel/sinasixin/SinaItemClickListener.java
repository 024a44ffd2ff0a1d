/*
 * Opens a compose screen for the tapped contact in the contact list, passing the contact's id,
 * nick and icon as extras.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.utils.JIDUtils;

class SinaItemClickListener implements AdapterView.OnItemClickListener {
    final CreateNewSinaSixinActivity activity;
    final ContactAdapter adapter;

    SinaItemClickListener(CreateNewSinaSixinActivity activity, ContactAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null or empty contacts list makes every click do nothing.
        if (adapter.contacts == null || adapter.contacts.size() == 0) {
            return; //列表是空的，不做处理
        }

        if (position < activity.contactListView.getHeaderViewsCount()) {
            return; //head被点中
        }

        // List positions include the headers, so the header count is subtracted: with one header,
        // position 3 selects contacts index 2.
        SinaUser contact = adapter.contacts.get(position - activity.contactListView.getHeaderViewsCount());

        //启动弹出新浪私信窗口
        Intent intent = new Intent(activity, SinaComposeActivity.class);
        // The id has its domain part stripped before it is passed as sinaID.
        intent.putExtra("sinaID", JIDUtils.stripDomain(contact.sinaId));
        intent.putExtra("sinaNick", contact.nick);
        intent.putExtra("sinaIcon", contact.icon);
        activity.startActivity(intent);
    }
}
