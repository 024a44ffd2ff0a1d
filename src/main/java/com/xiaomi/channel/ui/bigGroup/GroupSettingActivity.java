/*
 * Shows and edits the settings of one big group: name, description, icon, the user's nickname in
 * the group, members, admins, notification switch, chat background, plus join, clear-history and
 * exit actions. Group data is read from the buddy cache as a BuddyEntry whose external ids hold
 * the JSON parsed into BigGroupInfo. Each resume re-reads that cache, and a background task
 * reloads the group from the network at most once per activity instance and at most once per 24
 * hours per group. Edits run through AsyncTasks and dialog event objects that call back into the
 * package-visible methods here. Results from the picker, camera, crop, background and recipient
 * screens all come back through onActivityResult.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.ui.RecipientsSelectActivity;
import com.xiaomi.channel.util.AlertDialogUtil;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most views are bound once in initViews and then filled by updateViews. Which rows show depends
 * on the user's role and privileges in groupInfo.
 */
public class GroupSettingActivity extends Activity {
    private ViewGroup groupNameArea;
    private ViewGroup descriptionArea;
    private ViewGroup nicknameArea;
    private ViewGroup creatorArea;
    private ViewGroup memberArea;
    private ViewGroup adminArea;
    private ViewGroup addMemberArea;
    private ViewGroup setAdminArea;
    private TextView setAdminLabel;
    private ViewGroup memberSection;
    private View descriptionIcon;
    private View groupNameArrow;
    private TextView creatorValue;
    private TextView memberCountValue;
    private ViewGroup backgroundArea;
    private ViewGroup scrollView;

    TextView groupNameValue;
    TextView nicknameValue;
    TextView descriptionValue;
    SmartImageView groupIcon;
    TextView nameView;

    private ViewGroup unmemberInfoArea;
    private TextView unmemberCreatorValue;
    private TextView unmemberNameValue;
    private TextView unmemberDescriptionValue;
    private TextView unmemberCountValue;

    private View requestJoinView;
    private View clearHistoryView;
    private View exitGroupView;

    private LoadGroupInfoTask groupInfoTask;
    private ImageView notifyToggle;

    private ImageView refreshButton;

    /**
     * Input limits for the edit dialogs. maxNameLength is passed to both the group name dialog and
     * the nickname dialog. changeDescription passes the literal 30, which matches
     * maxDescriptionLength.
     */
    private final int maxNameLength = 20;
    private final int maxDescriptionLength = 30;

    FloatInputDialog inputDialog;
    ProgressDialog progressDialog;

    public static final int BIG_GROUP_ERROR_CODE = 45004;

    public static final String GROUP_ID_EXTRA = "group_Id";
    /**
     * Set from the launching intent in readIntentExtras. An empty value makes the activity finish,
     * and openMemberList shows a toast instead of opening the list.
     */
    String groupId = "";
    String myJid = "";
    /**
     * Parsed from groupBuddy's external ids and replaced whenever the cache is re-read. setNotify
     * writes it back as JSON into groupBuddy when saving.
     */
    BigGroupInfo groupInfo;
    BuddyEntry groupBuddy;
    /**
     * Set once the network reload has been started in refreshGroupInfo, so later resumes of the
     * same activity do not start it again even when the 24-hour check still passes.
     */
    boolean groupInfoRequested = false;
    private String backgroundPath;

    BigGroupApi groupDataHelper;

    /**
     * gotoAddMember comes from the intent and asks for the recipient picker to open as soon as
     * group data is available. addMemberStarted keeps repeated onResume calls from opening it more
     * than once. If the picker is cancelled while gotoAddMember is set, the activity finishes.
     */
    boolean gotoAddMember = false;
    private boolean addMemberStarted = false;

    public static final String EXTRA_GOTO_ADD_MEMBER = "goto_add_group_member";
    public static final int REQUEST_RECIPIENTS = 100;

    /**
     * At most one task of each kind is kept: starting a new one cancels any previous one that has
     * not finished.
     */
    private UpdateGroupSettingTask notifyTask = null;
    private GroupSettingAddMembersTask addMembersTask;

    /**
     * Per-group preference keys are this prefix plus "_" plus the group id. For group id "123" the
     * key is "last_update_group_info_time_123".
     */
    public static final String PREF_LAST_UPDATE_KEY = "last_update_group_info_time";
    public static final long UPDATE_INTERVAL_MS = 86400000L;
    static String lastUpdateKey = PREF_LAST_UPDATE_KEY;

    /**
     * Shared output file: the crop activity or the local scaling fallback writes here, and the
     * crop result handler uploads this same path.
     */
    private static String CROP_TEMP_PATH = Environment.getExternalStorageDirectory() + "/miliao/.temp/cropTemp.jpg";
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CAPTURE_IMAGE = 2;
    public static final int REQUEST_CROP_IMAGE = 3;
    static String COMPRESS_TEMP_PATH = Environment.getExternalStorageDirectory() + "/miliao/.temp/compressTemp.jpg";
    /**
     * Remembered between takePhoto and the camera result, since the capture result is looked up by
     * this path first.
     */
    private String capturePath = "";

    private static final int REQUEST_BACKGROUND_PICK = 100;
    private static final int REQUEST_BACKGROUND_RESULT = 101;

    Handler updateHandler = new GroupSettingHandler(this);

    private static final int RESULT_CODE_OK_SETTING = 200;
    private static final int RESULT_CODE_ADMIN_SETTING = 201;
    private static final int RESULT_CODE_MEMBER_SETTING = 202;
    private static final int RESULT_CODE_BACKGROUND_SETTING = 203;

    private final View.OnClickListener clickListener = new SettingsViewClickListener(this);

    /**
     * Any result other than RESULT_OK counts as a cancel. When the screen was opened only to add
     * members, a cancel closes it too.
     */
    private void onRecipientsResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picked recipients go straight to GroupSettingAddMembersTask as its varargs.
                // A still-running earlier add task is cancelled first, so only the newest
                // selection is submitted.
                String[] recipients = data.getStringArrayExtra("ext_sel_recips");
                if (addMembersTask != null && addMembersTask.getStatus() != AsyncTask.Status.FINISHED) {
                    addMembersTask.cancel(true);
                }
                addMembersTask = new GroupSettingAddMembersTask(this);
                addMembersTask.execute(recipients);
            }
        } else {
            if (gotoAddMember) {
                finish();
            }
        }
    }

    /**
     * Produces a square 720x720 JPEG at CROP_TEMP_PATH from the picked or captured image, then
     * leads to the REQUEST_CROP_IMAGE branch of onActivityResult. When the system crop activity is
     * used, that branch is reached asynchronously through its result.
     */
    private void cropImage(Uri uri) {
        CommonUtils.prepareFile(CROP_TEMP_PATH);
        File file = new File(CROP_TEMP_PATH);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", "JPEG");
        // Only the first matching handler is checked. Some gallery packages and one device model
        // are skipped and sent to the local scaling path below.
        List<ResolveInfo> handlers = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean cropOk = false;
        if (!handlers.isEmpty()) {
            String packageName = handlers.get(0).activityInfo.packageName;
            String deviceModel = Build.MODEL;
            MyLog.d("GroupSettingActivity upload avatar system gallery package name: " + packageName + 
                    " device model: " + deviceModel + " product name: " + Build.PRODUCT);
            // With the crop activity launched, cropOk stays true and the fallback is skipped. With
            // no handler, or with an excluded one, cropOk stays false.
            if (!packageName.contains("motorola") && !packageName.contains("digitalaria") && !deviceModel.equalsIgnoreCase("Galaxy Nexus")) {
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
                cropOk = true;
            }
        }
        if (!cropOk) {
            // no usable crop activity: scale the picked image ourselves
            Cursor cursor = null;
            try {
                String path;
                if (!uri.getScheme().equals("content")) {
                    path = new File(new URI(uri.toString())).getPath();
                } else {
                    cursor = getContentResolver().query(uri, null/* projection */
                            , null, null, null);
                    if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex("_data") < 0) {
                        throw new IOException("Cannot resolve image path");
                    }
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
                // Scaling to 720 keeps the same size as the crop activity output. Calling
                // onActivityResult by hand then reuses the crop-result branch, so the upload path
                // stays the same in both cases.
                CommonUtils.scaleImage(path, file, 720);
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_OK, null);
            } catch (IOException e) {
                MyLog.logError(e);
                // IO and out-of-memory failures report RESULT_CANCELED, and that branch starts no
                // upload.
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_CANCELED, null);
            } catch (OutOfMemoryError e) {
                MyLog.logError(e);
                onActivityResult(REQUEST_CROP_IMAGE, RESULT_CANCELED, null);
            } catch (URISyntaxException e) {
                MyLog.logError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * The smiley images are sized five units larger than the text. A null view is ignored, which
     * covers the non-member views that stay null when initUnmemberViews caught an exception.
     */
    private void setSmileyText(final TextView textView, final String text) {
        if (textView != null) {
            CharSequence sequence = SmileyParser.getInstance().toSmileySpannable(textView.getContext(), text, textView.getTextSize() + 5, true, true);
            textView.setText(sequence);
        }
    }

    /**
     * Package-level static entry points let the helper tasks and listeners in this package reach
     * these private members. updateGroupBuddy and refreshGroupBuddy both persist the given entry
     * through shareBuddy.
     */
    static void setSmileyText(GroupSettingActivity activity, TextView textView, String text) {
        activity.setSmileyText(textView, text);
    }

    static void updateGroupBuddy(GroupSettingActivity activity, BuddyEntry entry) {
        activity.shareBuddy(entry);
    }

    static void refreshGroupBuddy(GroupSettingActivity activity, BuddyEntry entry) {
        activity.shareBuddy(entry);
    }

    static void setNotifyState(GroupSettingActivity activity, boolean receiveNotify, boolean saveToDb) {
        activity.setNotify(receiveNotify, saveToDb);
    }

    /**
     * Wraps the single entry in a list so it can go through the bulk insert into the buddy store.
     * A null entry writes nothing.
     */
    private void shareBuddy(final BuddyEntry entry) {
        if (entry != null) {
            List<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            entries.add(entry);
            WifiMessage$Buddy.bulkInsertEntries(this, entries, false);
        }
    }

    /**
     * forAdmin adds the "for_setting_admin" flag, so the same member screen opens in
     * admin-selection mode. SINGLE_TOP reuses an existing instance at the top of the stack.
     */
    private void openMemberList(boolean forAdmin) {
        if (!TextUtils.isEmpty(groupId)) {
            Intent intent = new Intent(this, BigGroupMemberActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("big_group_id", groupId);
            if (forAdmin) {
                intent.putExtra("for_setting_admin", true);
            }
            startActivity(intent);
        } else {
            ToastUtil.showToastText(this, getString(R.string.muc_get_groupid_failed));
        }
    }

    /**
     * Maps the switch to acceptMsg 0 when notifications are wanted and 100 when they are not, and
     * updates the toggle image. With saveToDb the whole groupInfo is serialised back into
     * groupBuddy's external ids and written to the store, so both fields must be non-null then.
     * updateViews passes false because it only mirrors the stored state.
     */
    private void setNotify(boolean receiveNotify, boolean saveToDb) {
        if (receiveNotify) {
            groupInfo.setAcceptMsg(0);
            notifyToggle.setImageResource(R.drawable.images_on);
        } else {
            groupInfo.setAcceptMsg(100);
            notifyToggle.setImageResource(R.drawable.images_off);
        }
        if (saveToDb) {
            groupBuddy.setExternalIds(groupInfo.toJson());
            shareBuddy(groupBuddy);
        }
    }

    public static boolean shouldUpdateGroupInfo(Context context, String groupId) {
        // update every 24 hours
        long lastTime = MLPreferenceUtils.getLong(context, PREF_LAST_UPDATE_KEY + "_" + groupId, 0L);
        if ((lastTime + UPDATE_INTERVAL_MS) < System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * BackgroundSelectActivity's result carries no data. The chosen path is read from the same
     * preference that readIntentExtras uses, and an empty value keeps the current background.
     */
    private void onBackgroundResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BACKGROUND_RESULT && resultCode == Activity.RESULT_OK) {
            String path = PreferenceUtils.getString(this, "pref_current_wh_background_path", "");
            if (!TextUtils.isEmpty(path)) {
                backgroundPath = path;
                applyBackground();
            }
        }
    }

    /**
     * Stores the current time under the per-group key read by shouldUpdateGroupInfo. That starts a
     * new 24-hour window in which refreshGroupInfo skips the network reload.
     */
    public static void markGroupInfoUpdated(Context context, String groupId) {
        String key = PREF_LAST_UPDATE_KEY + "_" + groupId;
        long lastTime = System.currentTimeMillis();
        MLPreferenceUtils.putLong(context, key, System.currentTimeMillis());
    }

    /**
     * Reads the cached group entry first, so the screen shows local data at once. The network
     * reload runs only on the first call of this instance and only when the 24-hour window has
     * passed.
     */
    private void refreshGroupInfo() {
        groupBuddy = BuddyCache.getByAccount(groupId, this);
        if (groupBuddy != null) {
            groupInfo = new BigGroupInfo(groupBuddy.getExternalIds());
            // Message 100 is posted to updateHandler, which was built with this activity.
            updateHandler.sendEmptyMessage(100);
            // The add-member picker needs groupInfo for the exclusion list and the member count,
            // so it opens only after the cache has given a group entry.
            if (gotoAddMember && !addMemberStarted) {
                startAddMembers();
                addMemberStarted = true;
            }
        }

        if (!groupInfoRequested && shouldUpdateGroupInfo(this, groupId)) {
            // retrieve updated group info
            if (groupBuddy != null && !TextUtils.isEmpty(groupBuddy.getExternalIds())) {
                groupInfo = new BigGroupInfo(groupBuddy.getExternalIds());
            }
            // A running load task is cancelled before a new one starts, so at most one load runs
            // at a time.
            if (groupInfoTask != null && groupInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                groupInfoTask.cancel(true);
            }
            groupInfoTask = new LoadGroupInfoTask(this);
            groupInfoTask.execute();
            groupInfoRequested = true;
        }
    }

    /**
     * Fills every view from the cached groupBuddy and groupInfo. Any exception is logged instead
     * of thrown, so a malformed group entry leaves the screen partly filled rather than crashing.
     */
    final void updateViews() {
        try {
            // just update from cache, do not fire network request
            if (groupBuddy == null || groupInfo == null) {
                return;
            }
            // privilege 1: not a member yet, may only request to join
            if (groupInfo.getPrivileges().contains(1)) {
                memberSection.setVisibility(View.GONE);
                unmemberInfoArea.setVisibility(View.VISIBLE);
            } else {
                memberSection.setVisibility(View.VISIBLE);
                unmemberInfoArea.setVisibility(View.GONE);
            }
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupIconUrl())) {
                groupIcon.setImageUrl(groupInfo.getGroupIconUrl(), new com.loopj.android.image.RoundedCornerProcessor());
            } else {
                groupIcon.setImageResource(R.drawable.all_images_default_group);
            }
            // A local nickname set on the buddy entry takes precedence over the group's own name.
            // If both are empty, the name views keep their previous text.
            String name = groupBuddy.nickname;
            if (TextUtils.isEmpty(name)) {
                name = groupInfo.getGroupName();
            }
            if (!TextUtils.isEmpty(name)) {
                setSmileyText(nameView, name);
                setSmileyText(groupNameValue, name);
                setSmileyText(unmemberNameValue, name);
                groupNameArea.setBackgroundResource(R.drawable.namecard_item_bkg_top);
            }
            if (!TextUtils.isEmpty(groupInfo.getDescription())) {
                // Runs of newlines collapse into one space so the description fits a single row.
                // For example "a\n\nb" becomes "a b".
                String desc = groupInfo.getDescription().replaceAll("[\n]+", " ");
                setSmileyText(descriptionValue, desc);
                setSmileyText(unmemberDescriptionValue, desc);
            }
            nicknameArea.setBackgroundResource(R.drawable.namecard_item_bkg_middle);
            // Without a group-specific nickname, the user's account nickname is shown.
            if (!TextUtils.isEmpty(groupInfo.getNick())) {
                setSmileyText(nicknameValue, groupInfo.getNick());
            } else {
                setSmileyText(nicknameValue, XiaoMiJID.getInstance(this).getNickname());
            }
            if (!TextUtils.isEmpty(groupInfo.getOwnerName())) {
                setSmileyText(creatorValue, groupInfo.getOwnerName());
                setSmileyText(unmemberCreatorValue, groupInfo.getOwnerName());
            }
            // A member count of 0 falls back to the size of the members list when one is present.
            // For example, count 0 with 12 listed members shows 12.
            int count = groupInfo.getMemberCount();
            if (count == 0 && groupInfo.getMembers() != null) {
                count = groupInfo.getMembers().size();
            }

            // The member row starts with the top-item background. Role 2 switches it to the
            // single-item background because the admin rows below are hidden for that role.
            memberArea.setBackgroundResource(R.drawable.namecard_item_bkg_top);
            memberCountValue.setText(count + getString(R.string.group_setting_people));
            unmemberCountValue.setText(count + getString(R.string.group_setting_people));
            switch (groupInfo.getRole()) {
                case 2: // ordinary member
                    memberArea.setBackgroundResource(R.drawable.namecard_item_bkg_single);
                    adminArea.setVisibility(View.GONE);
                    groupInfo.setRole(2);
                    // Ordinary members cannot edit the name or description, so the hints that make
                    // those rows look editable are hidden.
                    groupNameArrow.setVisibility(View.INVISIBLE);
                    descriptionIcon.setVisibility(View.INVISIBLE);
                    break;
                case 3: // admin
                    adminArea.setVisibility(View.VISIBLE);
                    setAdminLabel.setText(getResources().getString(R.string.group_quit_admin));
                    break;
                case 4: // owner
                    adminArea.setVisibility(View.VISIBLE);
                    setAdminLabel.setText(getResources().getString(R.string.group_set_admin));
                    // The owner gets the set-admin entry, and the exit button is hidden for this
                    // role.
                    exitGroupView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Syncs the toggle image with the stored flag without writing back to the store.
            setNotify(groupInfo.isAcceptMsg(), false);
        } catch (Exception e) {
            MyLog.logError(e);
        }
    }

    /**
     * Reads the launch parameters and sets up per-group state, then applies the chat background.
     * The background comes from the saved path or, if that is empty, from a saved index into
     * BackgroundSelectActivity.wwUrls.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString(GROUP_ID_EXTRA);
            // gotoAddMember changes only when the key is present, so it otherwise keeps its
            // default of false.
            if (extras.containsKey(EXTRA_GOTO_ADD_MEMBER)) {
                gotoAddMember = extras.getBoolean(EXTRA_GOTO_ADD_MEMBER);
            }
        }
        if (TextUtils.isEmpty(groupId)) {
            MyLog.logError(new Exception("there is no groupId passed in"));
            ToastUtil.showToast(this, R.string.big_group_member_list_nogroupid_error);
            finish();
        }
        lastUpdateKey = PREF_LAST_UPDATE_KEY + "_" + groupId;
        myJid = XiaoMiJID.getInstance(this).getUserId();
        groupDataHelper = new BigGroupApi(this);
        backgroundPath = PreferenceUtils.getString(this, "pref_current_wh_background_path", "");
        if (TextUtils.isEmpty(backgroundPath)) {
            int index = MLPreferenceUtils.getInt2(this, "pref_compose_bkg", 0);
            // A saved index outside the list range falls back to 0. For example, index 7 with 5
            // URLs uses index 0. Size type 2 matches the type that chooseBackground passes to the
            // picker.
            if (index < 0 || index >= BackgroundSelectActivity.wwUrls.size()) {
                index = 0;
            }
            backgroundPath = BackgroundSelectActivity.resolveBackgroundPath(index, 2, this);
        }
        applyBackground();
    }

    /**
     * Several rows reuse one item layout with the same key, value and arrow ids. Each row's label
     * is therefore set through its own area, and each value view is found inside its own area.
     */
    private void initViews() {
        findViewById(R.id.group_setting_back_btn).setOnClickListener(clickListener);
        scrollView = (ViewGroup) findViewById(R.id.group_setting_scroll_view);
        memberSection = (ViewGroup) findViewById(R.id.group_setting_member_area);
        refreshButton = (ImageView) findViewById(R.id.group_setting_refresh_iv);
        refreshButton.setOnClickListener(clickListener);
        groupIcon = (SmartImageView) findViewById(R.id.group_setting_icon_iv);
        groupIcon.setOnClickListener(clickListener);
        nameView = (TextView) findViewById(R.id.group_setting_name_tv);
        descriptionArea = (ViewGroup) findViewById(R.id.group_setting_group_description_area);
        descriptionValue = (TextView) findViewById(R.id.group_setting_group_description_value);
        descriptionIcon = findViewById(R.id.group_setting_description_iv);
        descriptionArea.setOnClickListener(clickListener);
        groupNameArea = (ViewGroup) findViewById(R.id.group_setting_group_name_area);
        ((TextView) groupNameArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_group_name_key));
        groupNameValue = (TextView) groupNameArea.findViewById(R.id.group_setting_group_item_value);
        groupNameArrow = groupNameArea.findViewById(R.id.group_setting_item_iv);
        groupNameArea.setOnClickListener(clickListener);
        nicknameArea = (ViewGroup) findViewById(R.id.group_setting_my_nickname_area);
        ((TextView) nicknameArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_group_nick_key));
        nicknameValue = (TextView) nicknameArea.findViewById(R.id.group_setting_group_item_value);
        nicknameArea.setOnClickListener(clickListener);
        creatorArea = (ViewGroup) findViewById(R.id.group_setting_creator_area);
        ((TextView) creatorArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_group_creator_key));
        creatorValue = (TextView) creatorArea.findViewById(R.id.group_setting_group_item_value);
        // The creator row is display-only, so its arrow is removed when the layout has one.
        View arrow = creatorArea.findViewById(R.id.group_setting_item_iv);
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }
        memberArea = (ViewGroup) findViewById(R.id.group_setting_group_member_area);
        memberCountValue = (TextView) memberArea.findViewById(R.id.group_setting_group_item_value);
        ((TextView) memberArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_member_key));
        memberCountValue.setGravity(Gravity.RIGHT);
        memberArea.setOnClickListener(clickListener);
        adminArea = (ViewGroup) findViewById(R.id.group_setting_admin_area);
        addMemberArea = (ViewGroup) adminArea.findViewById(R.id.group_setting_add_member_area);
        ((TextView) addMemberArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_add_member_key));
        // Add-member and set-admin form the middle and bottom of one grouped block, so their
        // backgrounds are fixed here. updateViews changes only the visibility of the whole admin
        // block.
        addMemberArea.setBackgroundResource(R.drawable.namecard_item_bkg_middle);
        addMemberArea.setOnClickListener(clickListener);
        setAdminArea = (ViewGroup) adminArea.findViewById(R.id.group_setting_set_admin_area);
        setAdminLabel = (TextView) setAdminArea.findViewById(R.id.group_setting_group_item_key);
        setAdminArea.setOnClickListener(clickListener);
        setAdminArea.setBackgroundResource(R.drawable.namecard_item_bkg_bottom);
        backgroundArea = (ViewGroup) findViewById(R.id.group_setting_set_background_area);
        ((TextView) backgroundArea.findViewById(R.id.group_setting_group_item_key)).setText(getString(R.string.group_setting_set_background));
        backgroundArea.setOnClickListener(clickListener);
        clearHistoryView = findViewById(R.id.group_setting_clear_hisotry);
        clearHistoryView.setOnClickListener(clickListener);
        notifyToggle = (ImageView) findViewById(R.id.group_setting_receive_notify_tb);
        // The notification toggle has its own listener type, while every other row shares
        // clickListener.
        notifyToggle.setOnClickListener(new ShowSettingsClickListener(this));
        exitGroupView = findViewById(R.id.group_setting_exit_group);
        exitGroupView.setOnClickListener(clickListener);
        initUnmemberViews();
    }

    /**
     * Binds the views shown to users who are not members yet. Failures are only logged, so these
     * fields can stay null, and setSmileyText tolerates that.
     */
    private void initUnmemberViews() {
        try {
            unmemberInfoArea = (ViewGroup) findViewById(R.id.group_setting_unmember_info_area);
            unmemberCreatorValue = (TextView) findViewById(R.id.group_setting_unmember_creator_value);
            unmemberDescriptionValue = (TextView) findViewById(R.id.group_setting_unmember_description_value);
            unmemberNameValue = (TextView) findViewById(R.id.group_setting_unmember_groupname_value);
            requestJoinView = findViewById(R.id.group_setting_unmember_request_to_join);
            unmemberCountValue = (TextView) findViewById(R.id.group_setting_unmember_membernum_value);
            requestJoinView.setOnClickListener(clickListener);
        } catch (Exception e) {
            MyLog.logError(e);
        }
    }

    /**
     * Requests the opposite of the current acceptMsg state through UpdateGroupSettingTask. A
     * pending toggle request is cancelled first, so quick repeated taps leave only the latest one
     * running. Nothing happens before groupInfo is loaded.
     */
    final void toggleReceiveNotify() {
        if(groupInfo != null){
            boolean notify = !groupInfo.isAcceptMsg();
            if (notifyTask != null && notifyTask.getStatus() != AsyncTask.Status.FINISHED) {
                notifyTask.cancel(true);
            }
            notifyTask = new UpdateGroupSettingTask(this, this, notify);
            notifyTask.execute();
        }

    }

    final void clearHistory() {
        ClearHistoryTask task = new ClearHistoryTask(this);
        task.execute();
    }

    /**
     * Shows the exit confirmation, whose confirm action is a DeleteGroupEvent. The owner is
     * matched by comparing jids case-insensitively. Nothing is shown before myJid and groupInfo
     * are known.
     */
    final void confirmExitGroup() {
        if (!TextUtils.isEmpty(myJid) && groupInfo != null) {
            boolean isOwner = myJid.equalsIgnoreCase(groupInfo.getOwnerId());
            // the owner may only leave with privilege 12
            if (!isOwner || groupInfo.getPrivileges().contains(12)) {
                DeleteGroupEvent event = new DeleteGroupEvent(this);
                AlertDialogUtil.showConfirmDialog(this, null,
                                getResources().getString(R.string.group_setting_confirm_exit_group), getString(R.string.ok_button),
                                getString(R.string.cancel), null, event);
           }
        }
    }

    /**
     * The join reason dialog allows up to 80 characters, and its commit goes to QuitGroupEvent.
     * groupInfo must already be loaded, since its privileges are read directly.
     */
    final void showJoinRequest() {
        if (groupInfo.getPrivileges().contains(1)) {
            QuitGroupEvent event = new QuitGroupEvent(this);
            AlertDialogUtil.showEditDialog(this, getString(R.string.muc_write_join_reason), "", "", event, getString(R.string.commit), 80);
        }
    }

    /**
     * The size type and current path let the picker mark the background in use. The result comes
     * back as REQUEST_BACKGROUND_RESULT.
     */
    final void chooseBackground() {
        Intent intent = new Intent(this, BackgroundSelectActivity.class);
        intent.putExtra("extra_background_size_type", 2);
        intent.putExtra("extra_background_current_used_path", backgroundPath);
        startActivityForResult(intent, REQUEST_BACKGROUND_RESULT);
    }

    /**
     * Forces a network reload regardless of the 24-hour window and the groupInfoRequested flag,
     * cancelling any load still in progress.
     */
    final void reloadGroupInfo() {
        if (groupInfoTask != null && groupInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            groupInfoTask.cancel(true);
        }
        groupInfoTask = new LoadGroupInfoTask(this);
        groupInfoTask.execute();
    }

    /**
     * Opens the recipient picker, excluding current members and capping how many can be chosen.
     * When groupInfo is still null, groupBuddy must be set, because its external ids are read to
     * build groupInfo.
     */
    private void startAddMembers() {
        Intent intent = new Intent(this, RecipientsSelectActivity.class);
        List<String> members = new ArrayList<String>();
        int count = 0;
        if (groupInfo == null && !TextUtils.isEmpty(groupBuddy.getExternalIds())) {
            groupInfo = new BigGroupInfo(groupBuddy.getExternalIds());
        }
        if (groupInfo != null) {
            count = groupInfo.getMemberCount();
            if (groupInfo.getMembers() != null) {
                for (GroupMember member : groupInfo.getMembers()) {
                    // Member accounts are turned into jids and added once each, so a duplicated
                    // account appears only once in the exclusion list.
                    String jid = JIDUtils.toXiaomiJid(String.valueOf(member.getAccount()));
                    if (!members.contains(jid)) {
                        members.add(jid);
                    }
                }
            }
        }
        if (members.size() > 0) {
            String[] tempArr = new String[members.size()];
            members.toArray(tempArr);
            intent.putExtra("ext_exc_lst", tempArr);
        }
        // The selection cap is Constants.maxPages minus one minus the current member count. For
        // example, with 10 members the cap is maxPages - 11.
        intent.putExtra("ext_max_sel", Constants.maxPages - 1 - count);
        intent.putExtra("extra_selected_types", new int[] {
                2, 6
        });
        intent.putExtra("extra_selected_modes", new int[] {
                1, 1
        });
        startActivityForResult(intent, REQUEST_RECIPIENTS);
    }

    /**
     * Confirming runs a MemberListEvent, which is given a RefreshCallback bound to this activity.
     * Both groupId and myJid are required before the dialog is shown.
     */
    private void confirmExitAdmin() {
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(myJid)) {
            RefreshCallback callback = new RefreshCallback(this);
            MemberListEvent event = new MemberListEvent(this, callback);
            AlertDialogUtil.showConfirmDialog(this, null,
                            getResources().getString(R.string.group_setting_confirm_exit_admin), getString(R.string.ok_button),
                            getString(R.string.cancel), null, event);
        }
    }

    /**
     * Created lazily so callers still get a helper if readIntentExtras has not set one.
     */
    final BigGroupApi getGroupDataHelper() {
        if (groupDataHelper == null) {
            groupDataHelper = new BigGroupApi(this);
        }
        return groupDataHelper;
    }

    /**
     * Role 2 gets a permission toast and the admin block is hidden. Role 3 is asked to confirm
     * leaving the admin role. Role 4 opens the member list in admin-selection mode. Other roles do
     * nothing.
     */
    final void onAdminAreaClick() {
        if (groupInfo != null) {
            switch (groupInfo.getRole()) {
            case 2:
                ToastUtil.showToast(this, R.string.group_setting_no_permission);
                adminArea.setVisibility(View.GONE);
                break;
            case 3:
                confirmExitAdmin();
                break;
            case 4:
                openMemberList(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only roles 3 and 4 may add members, while role 2 gets the same toast and hiding as in
     * onAdminAreaClick.
     */
    final void onAddMemberClick() {
        if (groupInfo != null) {
            switch (groupInfo.getRole()) {
            case 2:
                ToastUtil.showToast(this, R.string.group_setting_no_permission);
                adminArea.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                startAddMembers();
                break;
            default:
                break;
            }
        }
    }

    final void onMemberAreaClick() {
        openMemberList(false);
    }

    /**
     * Pre-fills the dialog with the current nickname, and SetNicknameEvent handles the commit.
     */
    final void changeNickname() {
        if (groupInfo == null) {
            return;
        }
        SetNicknameEvent event = new SetNicknameEvent(this);
        String nick = groupInfo.getNick();
        AlertDialogUtil.showEditDialog(this, getString(R.string.group_setting_change_nickname), nick, "", event, getString(R.string.commit),
                        maxNameLength);
    }

    /**
     * Pre-fills the current group name, limited to maxNameLength characters, and SetGroupNameEvent
     * handles the commit.
     */
    final void changeGroupName() {
        // privilege 7: may edit the group info
        if (groupInfo != null && groupInfo.getPrivileges().contains(7)) {
            SetGroupNameEvent event = new SetGroupNameEvent(this);
            AlertDialogUtil.showEditDialog(this, getString(R.string.group_setting_change_group_name), groupInfo.getGroupName(), "", event,
                            getString(R.string.commit), maxNameLength);
        }
    }

    final void changeDescription() {
        if (groupInfo != null && groupInfo.getPrivileges().contains(7)) {
            // The dialog is created once and reused. Its image URL is set again on every open so
            // that it follows icon changes made since it was created.
            if (inputDialog == null) {
                inputDialog = new FloatInputDialog(this, true, groupInfo.getGroupIconUrl(),
                                getString(R.string.namecard_confirm_before_back), new DescriptionInputListener(this));
            }
            inputDialog.setImageUrl(groupInfo.getGroupIconUrl());
            inputDialog.setMaxLength(30);
            inputDialog.showInput(groupInfo.getDescription(), getString(R.string.group_setting_change_description));
        }
    }

    /**
     * Only admins and the owner (roles 3 and 4) get the picture-source choices, and
     * OptionDialogClickListener handles the selection.
     */
    final void changeIcon() {
        if (groupInfo != null && (groupInfo.getRole() == 4 || groupInfo.getRole() == 3)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.pickture_choices, new OptionDialogClickListener(this));
            builder.show();
        }
    }

    /**
     * Looks up the scroll view when it is not bound yet, then loads the bitmap for backgroundPath
     * as its background.
     */
    private void applyBackground() {
        if (scrollView == null) {
            scrollView = (ViewGroup) findViewById(R.id.group_setting_scroll_view);
        }
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(),
                        BackgroundSelectActivity.loadBackgroundBitmap(backgroundPath, this));
        scrollView.setBackgroundDrawable(drawable);
    }

    /**
     * The output file is named after the current day (yyyyMMdd.jpg), so captures on the same day
     * share one path in the media directory of type 2. When no camera activity can handle the
     * intent, only a toast is shown.
     */
    public void takePhoto() {
        Intent photo = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String filename = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg";
        capturePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(2), filename);
        photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        if (!CommonUtils.isIntentAvailable(getBaseContext(), photo)) {
            Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(photo, REQUEST_CAPTURE_IMAGE);
        }
    }

    /**
     * Wrapped in a chooser so the user can pick the gallery app. The result arrives as
     * REQUEST_PICK_IMAGE.
     */
    public void pickPhoto() {
        Intent photo = new Intent(Intent.ACTION_PICK);
        photo.setType("image/*");
        if (!CommonUtils.isIntentAvailable(getBaseContext(), photo)) {
            Toast.makeText(getBaseContext(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = Intent.createChooser(photo, getString(R.string.choose_one));
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is cropped whenever data is present; resultCode is not checked in this
        // branch.
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                cropImage(uri);
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // The file written at capturePath is preferred. The result's data URI is used only
            // when that file is missing.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(capturePath)) {
                File file = new File(capturePath);
                if (file != null && file.isFile()) {
                    Uri uri = Uri.fromFile(file);
                    cropImage(uri);
                } else if (data != null) {
                    // store it in SD card failed, use the data from
                    // activity result
                    Uri uri = data.getData();
                    cropImage(uri);
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful crop starts an upload, always from CROP_TEMP_PATH, whichever
                // crop path produced it.
                UploadAvatarTask task = new UploadAvatarTask(this);
                task.avatarPath = CROP_TEMP_PATH;
                task.execute();
            }
        } else if (requestCode == REQUEST_BACKGROUND_RESULT) {
            onBackgroundResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_RECIPIENTS) {
            onRecipientsResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the extras are read, because readIntentExtras ends by applying
        // the background to the scroll view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_setting);
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the handler and the group entry releases references to data held by this
        // activity. A showing input dialog is dismissed so its window does not outlive the
        // activity.
        updateHandler = null;
        groupBuddy = null;
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in the member, background or picker
        // screens show up from the cache.
        refreshGroupInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
