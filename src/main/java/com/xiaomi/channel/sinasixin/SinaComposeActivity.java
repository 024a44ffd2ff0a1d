/*
 * Shows the message history with one Sina peer and lets the user compose, resend and delete
 * messages. onCreate reads the peer id, nick and icon from the intent, then asks SinaSixinManager
 * for a cursor. onCursorLoaded binds that cursor to the list with a load-more header, and
 * loadMoreMessages later swaps in a larger query. Each resume and each update call queues a
 * MarkReadTask. The cursor field holds the cursor currently shown and is closed in onDestroy.
 */
package com.xiaomi.channel.sinasixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import com.xiaomi.channel_mface.R;

public class SinaComposeActivity extends Activity implements TextWatcher,
    Updatable, CursorCallback {

  public static final int MENU_RESEND = 0;
  public static final int MENU_DELETE = 1;

  EditText editor;
  TextView sendButton;
  BuddyNameView buddyNameView;

  public static final int PAGE_SIZE = 20;
  String sinaId;
  private String sinaIcon;
  String sinaNick;

  SinaMessageAdapter adapter;
  ListView historyList;
  Cursor cursor;
  /**
   * Row limit of the current query. It starts at the first cursor's size and grows by PAGE_SIZE on
   * each load-more.
   */
  public int loadedCount;
  public int pageIndex = 0;
  Object lock = new Object();
  
  SmileyDialog smileyHelper;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Send stays enabled only while the editor holds text, which is why onCreate starts it
    // disabled.
    this.sendButton.setEnabled(!TextUtils.isEmpty(s));
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  private void bindClickListeners() {
    findViewById(R.id.sms_button_insert).setOnClickListener(new SmileyClickListener(this));
    sendButton.setOnClickListener(new SendClickListener(this));
  }

  private void loadMessages() {
    // Results come back through onCursorLoaded, which this activity implements as the
    // CursorCallback.
    SinaSixinManager.getInstance(this).fetchSuggestions(sinaId, (CursorCallback) this);
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    sinaId = intent.getStringExtra("sinaID");
    sinaNick = intent.getStringExtra("sinaNick");
    sinaIcon = intent.getStringExtra("sinaIcon");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sinasixincompose);
    buddyNameView = (BuddyNameView) findViewById(R.id.buddy_name_view);
    editor = (EditText) findViewById(R.id.embedded_text_editor);
    editor.addTextChangedListener(this);
    editor.requestFocus();

    sendButton = (TextView) findViewById(R.id.send_button);
    sendButton.setEnabled(false);

    readIntentExtras();
    // Without a nick, the title falls back to the raw sinaID.
    if (sinaNick != null) {
      buddyNameView.setNameText(sinaNick);
    } else {
      buddyNameView.setNameText(sinaId);
    }

    findViewById(R.id.titlebar_left_btn).setOnClickListener(
        new FinishClickListener(this));

    findViewById(R.id.sina_weibo).setOnClickListener(
        new ProfileClickListener(this));

    historyList = (ListView) findViewById(R.id.history);
    historyList.setDivider(null);
    this.registerForContextMenu(historyList);

    loadMessages();
    bindClickListeners();

    historyList.setOnItemClickListener(new ComposeItemClickListener(this));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Header rows such as the load-more bar carry no message, so no menu is built for them.
    if (info.position >= this.historyList.getHeaderViewsCount()) {
      SinaMessage message = (SinaMessage) historyList
          .getItemAtPosition(info.position);
      // Only messages whose nick is null get the resend entry, while delete is offered for every
      // message row.
      if (message.nick == null) {
        menu.add(0, MENU_RESEND, 0, R.string.sixin_resend);
      }
      menu.add(0, MENU_DELETE, 1, R.string.sixin_delete);
    }
  }

  @Override
  protected void onDestroy() {
    if (cursor != null) {
      cursor.close();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ChannelApplication.queueTask(new MarkReadTask(this));
  }

  @Override
  public void update() {
    ChannelApplication.queueTask(new MarkReadTask(this));
  }

  @Override
  public void onCursorLoaded(Cursor cursor) {
    this.cursor = cursor;
    this.loadedCount = cursor.getCount();
    adapter = new SinaMessageAdapter(this, cursor, true);
    View header = getLayoutInflater().inflate(R.layout.sixin_compose_header,
        null);
    this.historyList.addHeaderView(header);
    header.findViewById(R.id.sixin_load_more).setOnClickListener(
        new LoadMoreClickListener(this));
    // The load-more header shows only when a full page came back: 12 rows hide it, and 20 or more
    // show it.
    if (this.loadedCount < PAGE_SIZE) {
      header.setVisibility(View.GONE);
    } else {
      header.setVisibility(View.VISIBLE);
    }
    historyList.setAdapter(adapter);
    // Scrolls to the newest row: with 20 rows and one header, the selection is 20 - 1 + 1 = 20.
    historyList.setSelection(cursor.getCount() - 1
        + historyList.getHeaderViewsCount());
    adapter.setContentCallback(this);
  }

  public void loadMoreMessages() {
    // Remembers the current row count so the list can be positioned after the larger query. With
    // 20 shown, a limit of 40 and 35 rows returned, the selection becomes 35 - 20 = 15.
    int total = cursor.getCount();
    this.loadedCount += PAGE_SIZE;
    cursor = getContentResolver().query(WifiMessage$SinaSms.CONTENT_URI, WifiMessage$SinaSms.PROJECTION,
        "sender_id = ?", new String[] { this.sinaId },
        "sent_time DESC LIMIT " + this.loadedCount);
    if (cursor.getCount() < this.loadedCount) {
    }
    adapter.changeCursor(cursor);
    historyList.setSelection(cursor.getCount() - total);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item
        .getMenuInfo();
    // Header rows have no message, so returning false leaves the event unhandled.
    if (adapterMenuInfo.position < historyList.getHeaderViewsCount()) {
      return false;
    }
    SinaMessage message = (SinaMessage) historyList.getItemAtPosition(adapterMenuInfo.position);
    switch (item.getItemId()) {
    case MENU_RESEND:
      // A copy of the message is passed to deleteMessage and then to sendMessage, so the resend
      // goes through the manager's normal send path.
      SinaMessage resendMessage = message.copy();
      SinaSixinManager.getInstance(this).deleteMessage(this, resendMessage);
      SinaSixinManager.getInstance(this).sendMessage(resendMessage);
      return true;
    case MENU_DELETE:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.delete_sms_msg_alert);
      // Deletion waits for the positive button, which is handled by ResendDialogListener with the
      // selected message.
      builder.setPositiveButton(R.string.ok_button,
          new ResendDialogListener(this, message));
      builder.setNegativeButton(R.string.cancel, null);
      builder.show();
      return true;
    default:
      // Unknown ids are only logged, and the method still reports the item as handled.
      MyLog.error("contextMenu error, itemID = " + item.getItemId());
    }
    return true;
  }

  public ListView getHistoryList() {
    return historyList;
  }

  public String getSinaNick() {
    return sinaNick;
  }

  public void setSinaNick(String name) {
    this.sinaNick = name;
  }

  public String getSinaIcon() {
    return sinaIcon;
  }

  public void setSinaIcon(String avatar) {
    this.sinaIcon = avatar;
  }

  

}
