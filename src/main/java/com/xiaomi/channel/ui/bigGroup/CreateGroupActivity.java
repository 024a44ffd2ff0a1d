package com.xiaomi.channel.ui.bigGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.ui.RecipientsSelectActivity;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a big group: while the user is under the server's limit of created groups, a name is
 * asked for (behind an agreement box), the group is created and then members are picked and
 * invited; at the limit the groups already created are listed instead, each opening its settings.
 * The result carries the new group's id as "group_id".
 *
 * There is no layout file for this screen, so its views are built in code.
 */
public class CreateGroupActivity extends Activity {

    public static final String EXTRA_GROUP_ID = "group_id";
    static final int REQUEST_RECIPIENTS = 100;

    String selfId = "";
    int memberLimit = 0;
    List<BuddyEntry> buddyEntries;
    boolean started = false;
    boolean pendingAction = false;

    // the group made here, once the server has created it
    BuddyEntry buddy;
    String createdGroupId;

    View createArea;
    View alreadyCreateArea;
    ListView alreadyCreateList;
    CreatedGroupAdapter listAdapter;
    Button commitButton;
    private EditText nameEdit;
    private TextView descriptionView;
    private LocationFinder locator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfId = XiaoMiJID.getInstance(this).getUserId();
        initViews();
        locator = new LocationFinder(this);
        locator.requestLocation(new CreateGroupLocationCallback(this, locator));
        new LoadBuddiesTask(this).execute();
    }

    private void initViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout create = new LinearLayout(this);
        create.setOrientation(LinearLayout.VERTICAL);
        descriptionView = new TextView(this);
        create.addView(descriptionView);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setHint(R.string.group_name);
        create.addView(nameEdit);
        CheckBox agreeBox = new CheckBox(this);
        agreeBox.setText(R.string.agreement_dialog_agree);
        agreeBox.setOnCheckedChangeListener(new ButtonEnableListener(this));
        create.addView(agreeBox);
        commitButton = new Button(this);
        commitButton.setText(R.string.ok_button);
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(new CreateClickListener(this));
        create.addView(commitButton);
        create.setVisibility(View.GONE);
        createArea = create;
        root.addView(createArea);

        LinearLayout already = new LinearLayout(this);
        already.setOrientation(LinearLayout.VERTICAL);
        alreadyCreateList = new ListView(this);
        alreadyCreateList.setOnItemClickListener(new BuddyItemClickListener(this));
        already.addView(alreadyCreateList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        already.setVisibility(View.GONE);
        alreadyCreateArea = already;
        root.addView(alreadyCreateArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
    }

    /**
     * Tells how many more groups may be created. No string with a count exists in the resources
     * yet, so the limit label is followed by the number.
     */
    final void showDescriptionTips(int remaining) {
        descriptionView.setText(getString(R.string.limit_to) + " " + remaining);
    }

    final void createGroup() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.group_name_could_not_be_empty);
            return;
        }
        new CreateGroupTask(this, selfId, name, null, "", 0).execute();
    }

    /**
     * Stores the group buddy as it stands; the tasks call this on their background thread.
     */
    final void inviteBuddy() {
        if (buddy != null) {
            List<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            entries.add(buddy);
            WifiMessage$Buddy.bulkInsertEntries(this, entries, false);
        }
    }

    /**
     * Once the group exists, the members to invite are picked (the creator is left out).
     */
    final void openRecipientsSelect() {
        Intent intent = new Intent(this, RecipientsSelectActivity.class);
        intent.putExtra("ext_exc_lst", new String[] {
                selfId
        });
        intent.putExtra("ext_max_sel", Constants.maxPages - 1);
        intent.putExtra("extra_selected_types", new int[] {
                2, 6
        });
        intent.putExtra("extra_selected_modes", new int[] {
                1, 1
        });
        startActivityForResult(intent, REQUEST_RECIPIENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECIPIENTS) {
            return;
        }
        String[] recipients = data != null ? data.getStringArrayExtra("ext_sel_recips") : null;
        if (resultCode == RESULT_OK && recipients != null && recipients.length > 0) {
            new AddMembersTask(this).execute(recipients);
        } else {
            // the group was made all the same: it stays, without members
            finishWithGroupId();
        }
    }

    final void openGroupSettings(String groupAccount) {
        Intent intent = new Intent(this, GroupSettingActivity.class);
        intent.putExtra(GroupSettingActivity.GROUP_ID_EXTRA, groupAccount);
        startActivity(intent);
    }

    final void finishWithGroupId() {
        Intent data = new Intent();
        data.putExtra(EXTRA_GROUP_ID, createdGroupId);
        setResult(RESULT_OK, data);
        finish();
    }

    final void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locator != null) {
            locator.stopLocating();
        }
    }
}
