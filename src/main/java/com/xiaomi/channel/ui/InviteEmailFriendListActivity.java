/*
 * Lists the contacts found by FindExternalContactsTask with checkboxes, lets the user pick which
 * email addresses to invite, and sends invitations through SendInvitationTask. The selection lives
 * in selectedEmails, a set of email strings also reached by the adapter and the select-all
 * listener, which both receive this activity. refreshCount keeps the header count in step with
 * that set. Account name, password, main action and SNS type arrive as intent extras and go
 * unchanged to the task. Discard either returns to the tab screen or simply finishes, depending on
 * the main action.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.MatchedContact;
import com.xiaomi.channel.util.FindExternalContactsTask;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.SendInvitationTask;
import com.xiaomi.channel_mface.R;

import java.util.HashSet;
import java.util.Set;

public final class InviteEmailFriendListActivity extends ListActivity implements View.OnClickListener {
    private static final String TAG = "InviteEmailFriendListActivity";
    /**
     * Keyed by email, so two contacts sharing an address toggle together and count once.
     */
    Set<String> selectedEmails;
    EmailContactAdapter adapter;
    MatchedContact[] contacts;
    LayoutInflater inflater;
    private String accountName;
    private String password;
    private int mainAction;
    private int snsType;
    private CompoundButton.OnCheckedChangeListener selectAllListener;
    private String countFormat;
    private static final String SELECT_ALL_EMAIL_CONTACTS_KEY = "select_all_email_contacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipients_picker_content);

        Intent i = getIntent();
        accountName = i.getStringExtra("key_account_name");
        password = i.getStringExtra("key_password");
        // Both default to 1 when the extra is missing.
        mainAction = i.getIntExtra("key_main_action", 1);
        snsType = i.getIntExtra("key_sns_type", 1);

        selectedEmails = new HashSet<String>();
        countFormat = getResources().getString(R.string.count);
        // Reads the result left by FindExternalContactsTask; the adapter and onListItemClick index
        // into this same array.
        contacts = FindExternalContactsTask.getContactInfos();

        boolean isSelectAll = MLPreferenceUtils.getBoolean(this, SELECT_ALL_EMAIL_CONTACTS_KEY, false);
        // Every contact starts selected unless the stored preference is true.
        if (!isSelectAll) {
            for (MatchedContact c : contacts) {
                selectedEmails.add(c.email);
            }
        }
        adapter = new EmailContactAdapter(this, this,
                R.layout.invite_email_friends_list_item,
                R.id.name,
                contacts);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        inflater = LayoutInflater.from(this);
        selectAllListener = new SelectAllCheckedListener(this);

        initContactList();

        TextView done = (TextView) this.findViewById(R.id.btn_done);
        done.setOnClickListener(this);
        TextView discard = (TextView) this.findViewById(R.id.btn_discard);
        discard.setOnClickListener(this);
    }

    private void initContactList() {
        this.getListView().setDividerHeight(0);
        // The header is added before setListAdapter, which ListView requires on older platform
        // versions.
        this.setupHeader();
        this.setListAdapter(adapter);
    }

    private void setupHeader() {
        View header = this.getLayoutInflater().inflate(R.layout.choose_email_tips, null);
        // The header is selectable, which is why onListItemClick filters out header positions.
        this.getListView().addHeaderView(header, null, true);
        View tipsView = findViewById(R.id.choose_friends_tips);
        TextView count = (TextView) tipsView.findViewById(R.id.contacts_count);
        int num_contacts = selectedEmails.size();
        count.setText(String.format(countFormat, num_contacts));
        tipsView.setVisibility(View.VISIBLE);
        CheckBox checkAll = (CheckBox) tipsView.findViewById(R.id.select_check_box);
        checkAll.setOnCheckedChangeListener(selectAllListener);
        // With nothing selected, the select-all box is explicitly unchecked.
        if (selectedEmails.size() == 0) {
            checkAll.setChecked(false);
        }
    }

    final void refreshCount() {
        TextView view = (TextView) findViewById(R.id.contacts_count);
        // The count is updated only while the header count view is visible.
        if (view.getVisibility() == View.VISIBLE) {
            int num = selectedEmails.size();
            String text = String.format(countFormat, num);
            view.setText(text);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position < this.getListView().getHeaderViewsCount()) {
            return;
        }
        // Positions include header rows; with one header, position 3 maps to contacts[2].
        int idx = position - this.getListView().getHeaderViewsCount();
        String key = contacts[idx].email;

        // Sets the row's checkbox directly to match the set, without waiting for the adapter to
        // redraw.
        CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
        if (selectedEmails.contains(key)) {
            selectedEmails.remove(key);
            cb.setChecked(false);
        } else {
            selectedEmails.add(key);
            cb.setChecked(true);
        }
        refreshCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // Needs at least one address and a network before starting the task; otherwise only a
            // toast is shown.
            if (selectedEmails.size() > 0) {
                if (CommonUtils.isNetworkAvailable(this)) {
                    new SendInvitationTask(this, accountName, password, selectedEmails, mainAction, snsType).execute();
                } else {
                    Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.pls_select_invitee, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_discard) {
            // Main action 0 returns to the tab activity with start_activity 4 and clears
            // activities above it; any other value just finishes.
            if (mainAction == 0) {
                Intent i = new Intent(this, XMTabActivity.class);
                i.putExtra("start_activity", 4);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                finish();
            }
        }
    }

}
