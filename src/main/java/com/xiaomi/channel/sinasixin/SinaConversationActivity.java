/*
 * Lists Sina direct-message conversations from the shared ConversationAdapter.conversations list,
 * which both the menus and the clicks index into. A tap or the Open menu entry starts
 * SinaComposeActivity with the conversation's threadId, avatarUrl and name as extras. Delete asks
 * for confirmation and hands the conversation to DeleteConfirmListener. The back and new-message
 * buttons have their own click listeners.
 */
package com.xiaomi.channel.sinasixin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import com.xiaomi.channel_mface.R;

import java.util.List;
import java.util.Vector;

public class SinaConversationActivity extends ListActivity {

  public static final int MENU_OPEN = 1;
  public static final int MENU_DELETE = 2;
  /**
   * These are the extra keys that SinaComposeActivity.readIntentExtras reads back, and the starts
   * below use the same literal strings.
   */
  public static final String EXTRA_SINA_ID = "sinaID";
  public static final String EXTRA_SINA_NICK = "sinaNick";
  public static final String EXTRA_SINA_ICON = "sinaIcon";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sina_conversation_activity);
    ConversationAdapter adapter = new ConversationAdapter(this);
    ListView listView = getListView();
    listView.setDividerHeight(0);
    listView.setAdapter(adapter);
    registerForContextMenu(listView);
    // The adapter also receives scroll events as the list's scroll listener.
    listView.setOnScrollListener(adapter);
    
    findViewById(R.id.back_btn).setOnClickListener(new SinaConversationFinishClickListener(this));

    findViewById(R.id.create_new_message).setOnClickListener(new NewMessageClickListener(this));

  }

  // Inserts sample messages for two test conversations.
  @SuppressWarnings("unused")
  private void seedTestConversations() {
    // Builds two batches in one Vector: ten messages for peerId "1" with nicks "10" to "19", then
    // five for peerId "2" with nicks "100" to "104". Each message gets a fresh sid as senderId and
    // a ttl of 1.
    Vector<SinaMessage> messages = new Vector<SinaMessage>();
    final int SID_1_COUNT = 10;
    for (int i = 0; i < SID_1_COUNT; i++) {
      SinaMessage message = new SinaMessage();
      message.senderId = String.valueOf(ChannelApplication.nextSid(AppGlobals.getApplication()));
      message.content = i + ":msg";
      message.outgoing = true;
      message.peerId = "1";
      message.sentTime = System.currentTimeMillis();
      message.nick = String.valueOf(i + 10);
      message.ttl = 1;
      messages.add(message);
    }
    WifiMessage$SinaSms.insertMessages(this, messages);
    // The Vector is emptied after the first insert so the second batch is written on its own.
    messages.clear();

    final int SID_2_COUNT = 5;
    for (int i = 0; i < SID_2_COUNT; i++) {
      SinaMessage message = new SinaMessage();
      message.senderId = String.valueOf(ChannelApplication.nextSid(AppGlobals.getApplication()));
      message.content = i + ":msg";
      message.outgoing = true;
      message.peerId = "2";
      message.sentTime = System.currentTimeMillis();
      message.nick = String.valueOf(i + 100);
      message.ttl = 1;
      messages.add(message);
    }
    WifiMessage$SinaSms.insertMessages(this, messages);

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Menu entries appear only while the shared conversation list has rows; otherwise no menu is
    // shown.
    if (ConversationAdapter.conversations != null && ConversationAdapter.conversations.size() != 0) {
      menu.add(0, MENU_OPEN, 0, R.string.open_sina_sixin);
      menu.add(0, MENU_DELETE, 1, R.string.delete_sina_sixin);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    ListView listView = getListView();
    // Adapter position minus header rows gives the index into the shared list; with no headers,
    // the two values are equal.
    Conversation conversation = ConversationAdapter.conversations.get(adapterMenuInfo.position - listView.getHeaderViewsCount());
    switch (item.getItemId()) {
    case MENU_OPEN:
      Intent intent = new Intent(this, SinaComposeActivity.class);
      intent.putExtra("sinaID", conversation.threadId);
      intent.putExtra("sinaIcon", conversation.avatarUrl);
      intent.putExtra("sinaNick", conversation.name);
      startActivity(intent);
      break;
    case MENU_DELETE:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      String name = conversation.name;
      // The prompt names the conversation, falling back to its threadId when it has no name.
      if (name == null) {
        name = conversation.threadId;
      }
      builder.setMessage(String.format(getString(R.string.delete_sina_sixin_info), name));
      builder.setPositiveButton(R.string.ok_button, new DeleteConfirmListener(this, conversation));
      builder.setNegativeButton(R.string.cancel, null);
      builder.show();
      break;
    }
    // Both handled cases fall through to the superclass result rather than returning true.
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    List<Conversation> conversations = ConversationAdapter.conversations;
    if(conversations != null && conversations.size() != 0){
      // Indexes the shared list by the raw click position, with no header offset.
      Conversation conversation = conversations.get(position);
      Intent intent = new Intent(this, SinaComposeActivity.class);
      intent.putExtra("sinaID", conversation.threadId);
      intent.putExtra("sinaIcon", conversation.avatarUrl);
      intent.putExtra("sinaNick", conversation.name);
      startActivity(intent);
    }
  }
  
  


}
