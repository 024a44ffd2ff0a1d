/*
 * Builds the app's settings screen from an XML preference resource and hides items based on
 * language, feature support and account type. Summaries are filled from values stored through
 * MLPreferenceUtils. The activity listens for changes itself: privacy switches go to the server
 * through PrivacySettings with a progress dialog and a callback object, while quiet-hours and
 * reminder switches only rewrite the summaries of their parent screens. Clicks on account,
 * restore, avatar, storage and locale items are routed in onPreferenceTreeClick to other
 * activities or confirmation dialogs. Account items are swapped on every resume, and bind results
 * arrive through onNewIntent.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.controls.LocaleManagementActivity;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.sns.SnsBindSettingsActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.PrivacySettings;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own change listener, so every preference registered with
 * setOnPreferenceChangeListener(this) lands in onPreferenceChange, which dispatches on the
 * preference key.
 */
public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    public static final String logoffKey = "pref_logoff";
    public static final String changePwdKey = "pref_change_pwd";
    public static final String quitConfirmKey = "pref_quit_confirm";
    public static final String resetPwdKey = "pref_reset_pwd";
    public static final String showStatKey = "pref_show_stat";
    public static final String restoreBuddiesKey = "restore_buddies";
    public static final String fixAvatarsKey = "fix_avatars";
    public static final String cleanUpSdcardKey = "pref_clean_up_sdcard";
    public static final String useHelpKey = "pref_use_help";
    public static final String helpSpeKey = "help_spe_YY";
    public static final String setLocaleKey = "set_locale";
    public static final String extSubScrKey = "ext_sub_scr"; // 启动子界面
    /**
     * Compared against the extSubScrKey intent extra in onCreate; because a missing extra reads as
     * -1, the privacy sub-screen opens automatically only when a caller passes 0 explicitly.
     */
    public static int extSubScrDefault = 0; // 启动隐私设置子界面
    /**
     * These four are kept as fields because refreshPreferenceVisibility removes them from the
     * screen, after which findPreference could no longer reach them to add them back.
     */
    private Preference logoffSystemAccountPref;
    private Preference logoffPref;
    private Preference changePwdPref;
    private Preference resetPwdPref;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call below, since every lookup and cast
        // in this method relies on keys declared in that resource.
        addPreferencesFromResource(R.xml.miliao_preferences);
        context = this;

        // The special help entry lives inside the help sub-screen, so it has to be removed from
        // that screen rather than from the root.
        PreferenceScreen useHelpScreen = (PreferenceScreen) findPreference(useHelpKey);
        if (!CommonUtils.isSpecialHelpEnabled(context)) {
            useHelpScreen.removePreference(findPreference(helpSpeKey));
        }

        // if it's not MIUI User, remove upload address book option.
        if (!CommonUtils.isChineseLanguage(this) || MLPreferenceUtils.getInt2(this, "is_miui_user", 0) != 1) {
            getPreferenceScreen().removePreference(findPreference("pref_upload_address_books"));
        }

        // Quit confirmation and the statistics item are offered only when the UI language is
        // Chinese.
        if (!CommonUtils.isChineseLanguage(this)) {
            getPreferenceScreen().removePreference(findPreference(quitConfirmKey));
        }

        if (!CommonUtils.isChineseLanguage(this)) {
            getPreferenceScreen().removePreference(findPreference(showStatKey));
        }
        findPreference("pref_fri_varify").setOnPreferenceChangeListener(this);

        // Each privacy switch defaults to true when nothing is stored, and its summary picks the
        // matching on or off description string.
        Preference searchable = findPreference("pref_searchable");
        if (MLPreferenceUtils.getBoolean2(this, "pref_searchable", true)) {
            searchable.setSummary(R.string.pref_privacy_searchable_desc);
        } else {
            searchable.setSummary(R.string.pref_privacy_unsearchable_desc);
        }
        searchable.setOnPreferenceChangeListener(this);

        Preference suggestable = findPreference("pref_suggestable");
        if (MLPreferenceUtils.getBoolean2(this, "pref_suggestable", true)) {
            suggestable.setSummary(R.string.pref_privacy_suggestable_desc);
        } else {
            suggestable.setSummary(R.string.pref_privacy_unsuggestable_desc);
        }
        suggestable.setOnPreferenceChangeListener(this);

        Preference matchContacts = findPreference("pref_match_contacts");
        if (MLPreferenceUtils.getBoolean2(this, "pref_match_contacts", true)) {
            matchContacts.setSummary(R.string.pref_privacy_match_contact_desc);
        } else {
            matchContacts.setSummary(R.string.pref_privacy_match_contact_desc_un);
        }
        matchContacts.setOnPreferenceChangeListener(this);

        PreferenceScreen noMsg = (PreferenceScreen) findPreference("pref_no_msg");
        Preference noMsgEnable = findPreference("pref_no_message_enable");
        noMsgEnable.setOnPreferenceChangeListener(this);

        Preference noMsgStart = findPreference("pref_no_message_start");
        noMsgStart.setOnPreferenceChangeListener(this);
        // These defaults match the fallbacks passed to getString3 below, so a fresh install shows
        // a quiet period of 01:00 to 07:00.
        noMsgStart.setDefaultValue("01:00");
        Preference noMsgEnd = findPreference("pref_no_message_end");
        noMsgEnd.setOnPreferenceChangeListener(this);
        noMsgEnd.setDefaultValue("07:00");
        boolean noMsgOn = MLPreferenceUtils.getBoolean2(this, "pref_no_message_enable", true);
        String noMsgStartTime = MLPreferenceUtils.getString3(this, "pref_no_message_start", "01:00");
        String noMsgEndTime = MLPreferenceUtils.getString3(this, "pref_no_message_end", "07:00");
        
        // Outside Chinese the 24-hour stored times are shown in 12-hour form; formatTime returns
        // null if a stored value does not parse as HH:mm.
        if (!CommonUtils.isChineseLanguage(this)) {
            noMsgStartTime = formatTime(noMsgStartTime);
            noMsgEndTime = formatTime(noMsgEndTime);
        }
        
        noMsgStart.setSummary(noMsgStartTime);
        noMsgEnd.setSummary(noMsgEndTime);
        // The parent screen summary shows the time range only while quiet hours are on; otherwise
        // it is cleared and both time pickers are disabled.
        if (noMsgOn) {
            noMsg.setSummary(getString(R.string.pref_no_msg_disc, noMsgStartTime, noMsgEndTime));
            noMsgStart.setEnabled(true);
            noMsgEnd.setEnabled(true);
        } else {
            noMsg.setSummary("");
            noMsgStart.setEnabled(false);
            noMsgEnd.setEnabled(false);
        }
        
        Preference conversationAreaToggle = findPreference("pref_conversation_area_toggle");
        conversationAreaToggle.setOnPreferenceChangeListener(this);
        
        PreferenceScreen acceptRemind = (PreferenceScreen) findPreference("pref_accept_remind");
        Preference acceptSingleRemindEnable = findPreference("pref_accept_single_remind_enable");
        acceptSingleRemindEnable.setOnPreferenceChangeListener(this);
        Preference acceptGroupRemindEnable = findPreference("pref_accept_group_remind_enable");
        acceptGroupRemindEnable.setOnPreferenceChangeListener(this);
        boolean acceptSingleRemindOn = MLPreferenceUtils.getBoolean2(this, "pref_accept_single_remind_enable", true);
        boolean acceptGroupRemindOn = MLPreferenceUtils.getBoolean2(this, "pref_accept_group_remind_enable", true);
        // The summary joins two strings with a space: the single-chat reminder state first, then
        // the group reminder state, each choosing between two fixed strings.
        acceptRemind.setSummary(new StringBuilder().append(acceptSingleRemindOn ? getString(R.string.remind_accept_settings_summary_1) : getString(R.string.remind_accept_settings_summary_2))
                .append(" ").append(acceptGroupRemindOn ? getString(R.string.remind_accept_settings_summary_3) : getString(R.string.remind_accept_settings_summary_4)).toString());
        
        Intent intent = getIntent();
        int iFlag = intent.getIntExtra(extSubScrKey, -1);
        // The simulated onItemClick opens the privacy sub-screen as if the user tapped it, and its
        // dialog is read only afterwards because a PreferenceScreen has no dialog until it has
        // been shown.
        if (iFlag == extSubScrDefault) {
            PreferenceScreen privacy = (PreferenceScreen) findPreference("pref_privacy");
            privacy.setOnPreferenceChangeListener(this);
            this.getPreferenceScreen().onItemClick(
                    this.getListView(),
                    privacy.getView(null, this.getListView()),
                    privacy.getOrder(),
                    0);
            privacy.getDialog().setOnDismissListener(new PreferencesDismissListener(this));
        }
        // The unread-count option is dropped when the launcher cannot show badge counts.
        if (!MLCommonUtils.isLauncherUnreadCountSupported(this)) {
            Preference show = findPreference("launcher_unread_count_enabled");
            this.getPreferenceScreen().removePreference(show);
        }

        // system account logoff preference
        logoffSystemAccountPref = findPreference("pref_logoff_system_account");
        logoffPref = findPreference(logoffKey);
        changePwdPref = findPreference(changePwdKey);
        resetPwdPref = findPreference(resetPwdKey);
    }

    private void refreshPreferenceVisibility() {
        // Removing all four first puts the screen in a known state on every resume; removing a
        // preference that is not present has no effect, so repeated calls do not fail.
        getPreferenceScreen().removePreference(logoffSystemAccountPref);
        getPreferenceScreen().removePreference(logoffPref);
        getPreferenceScreen().removePreference(changePwdPref);
        getPreferenceScreen().removePreference(resetPwdPref);

        // When the system auth account exists, only the system logoff entry is shown; otherwise
        // the app's own logoff entry is shown together with exactly one of the password entries.
        if (MLCommonUtils.hasMiAuthAccount(this)) {
            getPreferenceScreen().addPreference(logoffSystemAccountPref);
        } else {
            // The logoff preference is cast to LogoffDialog, so the XML must declare it with that
            // class or this line throws ClassCastException.
            getPreferenceScreen().addPreference(logoffPref);
            ((LogoffDialog)logoffPref).setupDialog();
            // A reset flag of 0 shows reset password. Any other value shows change password.
            if (((XiaoMiAccount) XiaoMiAccount.getInstance(this)).getAccountInfo().reset == 0) {
                getPreferenceScreen().addPreference(resetPwdPref);
            } else {
                getPreferenceScreen().addPreference(changePwdPref);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is recomputed here rather than in onCreate so that signing in or out of the
        // system account elsewhere shows up when the user returns.
        refreshPreferenceVisibility();
    }

    // 时间格式转 HH:mm -> KK:mm(am/pm) .如19:00 ->07:00pm
    private String formatTime(String time) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = null;
        try {
            date = fmt.parse(time);
            fmt.applyPattern("KK:mma");
            return fmt.format(date);
        } catch (ParseException e) {
            MyLog.log("时间转换失败 time = " + time);
        }
        return null;
    }

    /**
     * The intent must carry "key", the key of a CheckBoxPreference, and "success". A missing
     * "success" counts as false, so the box is unchecked and the failure toast is shown.
     */
    public void showBindResult(Intent data) {
        String key = data.getStringExtra("key");
        if (key == null) {
            MyLog.log("key=null");
        } else {
            boolean ret = data.getBooleanExtra("success", false);
            ((CheckBoxPreference) findPreference(key)).setChecked(ret);
            if (ret)
                Toast.makeText(this, R.string.bind_sina_success, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.bind_sina_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {

        if (pref.getKey().equals("pref_fri_varify")) {
            // The previous value is read here because this listener runs before the new value is
            // stored, and the callback is handed that old value.
            String oldVarify = MLPreferenceUtils.getString3(this, "pref_fri_varify", "VARIFY");
            // The string value from the list preference is converted to the integer sent as
            // "confirmfriend".
            int confirmFriend = MLPreferenceUtils.toConfirmFriendValue((String) newValue);

            XiaoMiAccount.getInstance(this).refreshAccount();
            ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.updating_to_server), true);
            PrivacySettings.updateSettingInt("confirmfriend", confirmFriend,
                    new PreferencesVerifyCallback(this, dialog, pref, (oldVarify)));
        } else if (pref.getKey().equals("pref_searchable")) {
            boolean isSearchable = (Boolean) newValue;
            ProgressDialog searchable_dialog = ProgressDialog.show(this, "", getString(R.string.updating_to_server), true);
            // The server value is inverted relative to the checkbox: checking the box sends
            // searchable=0 and unchecking it sends 1. The "mayknow" setting below follows the same
            // mapping.
            PrivacySettings.updateSettingInt("searchable", isSearchable ? 0 : 1,
                    new PreferencesSearchableCallback(this, searchable_dialog, isSearchable, pref));
        } else if (pref.getKey().equals("pref_suggestable")) {
            boolean isSuggestable = (Boolean) newValue;

            XiaoMiAccount.getInstance(this).refreshAccount();
            ProgressDialog suggestable_dialog = ProgressDialog.show(this, "", getString(R.string.updating_to_server), true);
            PrivacySettings.updateSettingInt("mayknow", isSuggestable ? 0 : 1,
                    new PreferencesSuggestableCallback(this, suggestable_dialog, isSuggestable, pref));
        } else if (pref.getKey().equals("pref_match_contacts")) {
            boolean isMatchContacts = (Boolean) newValue;
            // Turning matching on updates the summary at once and queues the work in the
            // background with no dialog. Turning it off blocks with a non-cancelable progress
            // dialog while MatchContactsTask runs.
            if (isMatchContacts) {
                pref.setSummary(R.string.pref_privacy_match_contact_desc);
                ChannelApplication.queueTask(new PreferencesBackgroundTask(this));
            } else {
                ProgressDialog match_contacts_dialog = ProgressDialog.show(this, "", getString(R.string.updating_to_server), true);
                match_contacts_dialog.setCancelable(false);
                new MatchContactsTask(this, match_contacts_dialog, pref, isMatchContacts).execute(new Void[0]);
            }
        } else if ("pref_no_message_enable".equals(pref.getKey())) {
            Preference noMsgStart = findPreference("pref_no_message_start");
            Preference noMsgEnd = findPreference("pref_no_message_end");
            PreferenceScreen noMsg = (PreferenceScreen) findPreference("pref_no_msg");

            // The time pickers are enabled or disabled together with the switch, and the parent
            // summary is rebuilt from the stored times in the same way as in onCreate.
            boolean isNoMsg = (Boolean) newValue;
            if (isNoMsg) {
                noMsgStart.setEnabled(true);
                noMsgEnd.setEnabled(true);
                String noMsgStartTime = MLPreferenceUtils.getString3(this, "pref_no_message_start", "01:00");
                String noMsgEndTime = MLPreferenceUtils.getString3(this, "pref_no_message_end", "07:00");

                if (!CommonUtils.isChineseLanguage(this)) {
                    noMsgStartTime = formatTime(noMsgStartTime);
                    noMsgEndTime = formatTime(noMsgEndTime);
                }
                noMsg.setSummary(getString(R.string.pref_no_msg_disc, noMsgStartTime, noMsgEndTime));
            } else {
                noMsgStart.setEnabled(false);
                noMsgEnd.setEnabled(false);
                noMsg.setSummary("");
            }
            // PreferenceActivity.onContentChanged rebinds the preference list, which makes the
            // parent screen's new summary visible.
            onContentChanged();
        } else if ("pref_no_message_start".equals(pref.getKey())) {
            PreferenceScreen noMsg = (PreferenceScreen) findPreference("pref_no_msg");
            // The new start time comes from newValue because it is not stored yet, while the end
            // time is read from storage. The end-time branch below mirrors this with the roles
            // swapped.
            String noMsgStartTime = (String) newValue;
            String noMsgEndTime = MLPreferenceUtils.getString3(this, "pref_no_message_end", "07:00");
            
            if (!CommonUtils.isChineseLanguage(this)) {
                noMsgStartTime = formatTime(noMsgStartTime);
                noMsgEndTime = formatTime(noMsgEndTime);
            }
            noMsg.setSummary(getString(R.string.pref_no_msg_disc, noMsgStartTime, noMsgEndTime));
            this.getListView().invalidate();
            // On a non-Chinese locale the picker's own summary receives the 12-hour form, so it
            // matches the parent summary.
            pref.setSummary(noMsgStartTime);
            onContentChanged();
        } else if ("pref_no_message_end".equals(pref.getKey())) {
            PreferenceScreen noMsg = (PreferenceScreen) findPreference("pref_no_msg");
            String noMsgStartTime = MLPreferenceUtils.getString3(this, "pref_no_message_start", "01:00");
            String noMsgEndTime = (String) newValue;
            
            if (!CommonUtils.isChineseLanguage(this)) {
                noMsgStartTime = formatTime(noMsgStartTime);
                noMsgEndTime = formatTime(noMsgEndTime);
            }
            noMsg.setSummary(getString(R.string.pref_no_msg_disc, noMsgStartTime, noMsgEndTime));
            this.getListView().invalidate();
            pref.setSummary(noMsgEndTime);
            onContentChanged();
        } else if ("pref_accept_single_remind_enable".equals(pref.getKey())) {
            PreferenceScreen acceptRemind = (PreferenceScreen) findPreference("pref_accept_remind");
            // Only the toggled flag comes from newValue; the other reminder flag is read from
            // storage, which is still current because that other switch is not being changed.
            boolean acceptSingleRemindOn = (Boolean) newValue;
            boolean acceptGroupRemindOn = MLPreferenceUtils.getBoolean2(this, "pref_accept_group_remind_enable", true);
            acceptRemind.setSummary(new StringBuilder().append(acceptSingleRemindOn ? getString(R.string.remind_accept_settings_summary_1) : getString(R.string.remind_accept_settings_summary_2))
                    .append(" ").append(acceptGroupRemindOn ? getString(R.string.remind_accept_settings_summary_3) : getString(R.string.remind_accept_settings_summary_4)).toString());
            onContentChanged();
        } else if ("pref_accept_group_remind_enable".equals(pref.getKey())) {
            PreferenceScreen acceptRemind = (PreferenceScreen) findPreference("pref_accept_remind");
            boolean acceptSingleRemindOn = MLPreferenceUtils.getBoolean2(this, "pref_accept_single_remind_enable", true);
            boolean acceptGroupRemindOn = (Boolean) newValue;
            acceptRemind.setSummary(new StringBuilder().append(acceptSingleRemindOn ? getString(R.string.remind_accept_settings_summary_1) : getString(R.string.remind_accept_settings_summary_2))
                    .append(" ").append(acceptGroupRemindOn ? getString(R.string.remind_accept_settings_summary_3) : getString(R.string.remind_accept_settings_summary_4)).toString());
            onContentChanged();
        } else if ("pref_conversation_area_toggle".equals(pref.getKey())) {
            // The conversation area toggle changes nothing here; it only broadcasts so other
            // components can react, and the value is still stored because true is returned.
            sendBroadcast(new Intent("com.xiaomi.channel.speed_conversation_friend_toggle_change"));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        if ("pref_logoff_system_account".equals(preference.getKey())) {
            // Only the first account of that type is passed to the system sync settings screen;
            // with no account the click is consumed and does nothing.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.miui.auth");
            if (accounts.length > 0) {
                Intent marketIntent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
                marketIntent.putExtra("account", accounts[0]);
                startActivity(marketIntent);
            }
        } else if ("bind_account".equals(preference.getKey())) {
            // The owner's own buddy detail is passed under the "BED" extra to the binding settings
            // screen.
            BuddyEntryDetail myself = WifiMessage$Buddy.getOwnerDetailFromContext(this);
            Intent myIntent = new Intent(this, SnsBindSettingsActivity.class);
            myIntent.putExtra("BED", myself);
            startActivity(myIntent);
        } else if (restoreBuddiesKey.equals(preference.getKey())) {
            startActivity(new Intent(this, RestoreContactsActivity.class));
        } else if (fixAvatarsKey.equalsIgnoreCase(preference.getKey())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.clear_avatar_cache_info)
                    .setPositiveButton(R.string.restore_buddies_positive, new AvatarsPositiveListener(this))
                    .setNegativeButton(R.string.restore_buddies_negative, new AvatarsNegativeListener(this))
                    .create().show();
        } else if (cleanUpSdcardKey.equalsIgnoreCase(preference.getKey())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.pref_clean_up_sdcard_content)
                    .setPositiveButton(R.string.restore_buddies_positive, new PreferencesCleanupClickListener(this))
                    .setNegativeButton(R.string.restore_buddies_negative, new CleanSdcardNegativeListener(this))
                    .create().show();
        } else {
            if (setLocaleKey.equals(preference.getKey())) {
                startActivity(new Intent(this, LocaleManagementActivity.class));
                // The settings activity closes after opening the language screen, so returning
                // from it does not land on a screen built with the old locale.
                finish();
            } else if ("pref_privacy".equals(preference.getKey())) {
            	Toast.makeText(this, getString(R.string.privacy_user_tips), Toast.LENGTH_LONG).show();
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing directly closes the whole settings activity, so back does not first dismiss an
        // open sub-screen dialog the way the default handling would.
        finish();
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // Results delivered through a new intent to this already-running activity update the
        // matching checkbox and show a toast.
        showBindResult(data);
    }
}
