/*
 * Lets the user add a phone number or email address to a buddy entry, or view one the entry
 * already has, depending on the extras of the launching intent. onCreate reads those extras into
 * the fields and sets up the description, the input field and the buttons, attaching click
 * listeners that are given this activity. showSubmitDialog and submitBind are package-visible and
 * not called within this class. submitBind checks and normalizes the input, rejects a value
 * already in the entry's external id map, and passes the value to BindAccountTask. Any access type
 * other than "PH" (compared ignoring case) is handled as email.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

public class BindAccessActivity extends Activity {

  /**
   * Intent extra keys. onCreate reads the same keys as string literals, so changing a value here
   * alone leaves the two out of step.
   */
  public static final String ENTRY_TYPE_EXTRA_KEY_PLACEHOLDER = "ext_id";
  public static final String EXTRA_TYPE = "ext_type";
  public static final String EXTRA_BINDED = "ext_binded";
  public static final String EXTRA_LAST_BINDED = "ext_last_binded";
  public static final String EXTRA_ENTRY = "ext_entry";
  public static final String EXTRA_RESULT = "ret";

  /**
   * Type codes for submitBind. Any other value skips both validation and the duplicate check and
   * goes straight to BindAccountTask.
   */
  public static final int BIND_TYPE_PHONE = 0;
  public static final int BIND_TYPE_EMAIL = 1;

  /**
   * Filled from the intent in onCreate. An empty externalId puts the screen in new-entry mode,
   * where the user types the value.
   */
  String externalId;
  String accessType;
  boolean binded;
  private boolean lastBinded;
  BuddyEntry entry;
  EditText input = null;
  /**
   * Whether the shown id is the buddy's primary one of its type; removal messages say so.
   */
  boolean isPrimary;

  private static final int ACTION_SUBMIT_3 = 3;
  private static final int ACTION_SUBMIT_4 = 4;
  private static final int ACTION_SUBMIT_5 = 5;
  private static final int ACTION_NO_ARG = 2;
  private static final int ACTION_SUBMIT_1 = 1;

  /**
   * Shows one of two dialogs. With lastBinded set, only an informational message with a plain OK
   * appears. Otherwise a confirm dialog appears, and its OK runs BindAccessConfirmListener.
   */
  final void showSubmitDialog() {
    if (lastBinded) {
      AlertDialog.Builder builder = new AlertDialog.Builder(BindAccessActivity.this);
      builder.setMessage(accessType.equalsIgnoreCase("PH") ? ResourceIds.last_binded_phone_message : ResourceIds.last_binded_email_message);
      // The null listener means OK only dismisses the dialog, and nothing is submitted on this
      // path.
      builder.setPositiveButton(ResourceIds.ok, null);
      builder.show();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(BindAccessActivity.this);
      // Picks the message from two flags. binded chooses the binded or unbinded message set, and
      // the type chooses phone or email within it. For example, an unbinded "ph" entry gets
      // unbinded_phone_confirm_message.
      builder.setMessage(binded ? (accessType.equalsIgnoreCase("PH") ? ResourceIds.binded_phone_confirm_message : ResourceIds.binded_email_confirm_message) : (accessType.equalsIgnoreCase("PH") ? ResourceIds.unbinded_phone_confirm_message : ResourceIds.unbinded_email_confirm_message));
      builder.setPositiveButton(ResourceIds.ok, new BindAccessConfirmListener(this));
      builder.setNegativeButton(ResourceIds.cancel, null);
      builder.show();
    }
  }
  
  private static final int ACTION_SUBMIT_0 = 0;

  final void submitBind(String accessInput, int type) {
    if (type == BIND_TYPE_EMAIL || type == BIND_TYPE_PHONE) {
      if (type == BIND_TYPE_EMAIL) {
        // The input is trimmed so that whitespace-only input gets the empty error rather than the
        // invalid one. The validity check still runs on the untrimmed string.
        if (TextUtils.isEmpty(accessInput.trim())) {
          input.setError(getString(ResourceIds.email_empty_error));
          input.requestFocus();
          return;
        }
        if (!CommonUtils.isValidEmail(accessInput)) {
          input.setError(getString(ResourceIds.email_invalid_error));
          input.requestFocus();
          return;
        }
      } else if (type == BIND_TYPE_PHONE) {
        // An empty result means the number was not recognized. Otherwise the normalized form
        // replaces the input, so the duplicate check and the task both see the same form.
        String str = PhoneNumUtils.normalizePhoneNumber(this, accessInput);
        if (TextUtils.isEmpty(str)) {
          input.setError(getString(ResourceIds.phone_invalid_error));
          input.requestFocus();
          return;
        }
        accessInput = str;
      }
      ExternalIdMap map = entry.getExternalIdSettings();
      // Looks for duplicates under key "PH" or "EM". A null map skips the check, and the value
      // goes through.
      if (null != map && map.containsId(type == BIND_TYPE_PHONE ? "PH" : "EM", accessInput)) {
        input.setError(getString(type == BIND_TYPE_PHONE ? ResourceIds.phone_exists_error : ResourceIds.email_exists_error));
        input.requestFocus();
        return;
      }
    }
    // Reached only after every check passes. The values go in through the constructor, and the
    // task runs in the background.
    new BindAccountTask(this, type, accessInput).execute(new Void[0]);
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Intent intent = getIntent();
    // Missing boolean extras default to false, so an intent with no flags shows an unbinded entry
    // with a normal confirm dialog.
    accessType = intent.getStringExtra("ext_type");
    externalId = intent.getStringExtra("ext_id");
    binded = intent.getBooleanExtra("ext_binded", false);
    lastBinded = intent.getBooleanExtra("ext_last_binded", false);
    entry = (BuddyEntry) intent.getParcelableExtra("ext_entry");
    isPrimary = isPrimaryId(entry, accessType, externalId);
    setContentView(LayoutIds.bind_access);
    TitleBarCommon titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
    input = (EditText) findViewById(IdRes.bind_input);

    TextView descriptionText = (TextView) findViewById(IdRes.bind_description);
    TextView bindHintView = (TextView) findViewById(IdRes.bind_hint);

    TextView submitButton = (TextView) findViewById(IdRes.submit_button);
    TextView cancelButton =  (TextView) findViewById(IdRes.cancel_button);

    // The description is hidden for a new entry, but its text and icon are still set below.
    if (TextUtils.isEmpty(externalId)) {
      descriptionText.setVisibility(View.GONE);
    } else {
      descriptionText.setVisibility(View.VISIBLE);
    }
    
    if (binded) {
      bindHintView.setVisibility(View.GONE);
      descriptionText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableResources.binded_icon), null, null, null);
      if (accessType.equalsIgnoreCase("PH")) {
        descriptionText.setText(ResourceIds.phone_binded_description);
      } else {
        descriptionText.setText(ResourceIds.email_binded_description);
      }
    } else {
      descriptionText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableResources.unbinded_icon), null, null, null);
      bindHintView.setVisibility(View.VISIBLE);
      if (accessType.equalsIgnoreCase("PH")) {
        descriptionText.setText(ResourceIds.phone_unbinded_description);
      } else {
        descriptionText.setText(ResourceIds.email_unbinded_description);
      }

    }

    // With no existing id, the field is editable. With an existing id, it shows that id and cannot
    // be focused or edited.
    if (TextUtils.isEmpty(externalId)) {
      input.setEnabled(true);
      getWindow().setSoftInputMode(4);
    } else {
      input.setText(externalId);
      input.setEnabled(false);
      input.setFocusable(false);
      input.setFocusableInTouchMode(false);
    }

    if (accessType.equalsIgnoreCase("PH")) {
      if (TextUtils.isEmpty(externalId)) {
        input.setHint(ResourceIds.phone_input_hint);
      }
      titleBar.setNameTextResource(ResourceIds.phone_title);
    } else {
      if (TextUtils.isEmpty(externalId)) {
        input.setHint(ResourceIds.email_input_hint);
      }
      titleBar.setNameTextResource(ResourceIds.email_title);
    }


    // There are three button layouts: a new entry shows submit only, with a listener chosen by
    // type; an existing bound entry shows cancel only; an existing unbound entry shows both.
    if (TextUtils.isEmpty(externalId)) {
      submitButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.GONE);
      if (accessType.equalsIgnoreCase("PH")) {
        submitButton.setText(ResourceIds.phone_new_submit);
        submitButton.setOnClickListener(new BindAccessSubmit0ClickListener(this));
      } else {
        submitButton.setText(ResourceIds.email_new_submit);
        submitButton.setOnClickListener(new BindAccessSubmit1ClickListener(this));
      }
    } else {
      if (binded) {
        submitButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(ResourceIds.binded_cancel);
        cancelButton.setOnClickListener(new BindAccessNoArgClickListener(this));
      } else {
        submitButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        if (accessType.equalsIgnoreCase("PH")) {
          submitButton.setText(ResourceIds.phone_submit);
          submitButton.setOnClickListener(new BindAccessSubmit4ClickListener(this));
          cancelButton.setText(ResourceIds.phone_cancel);
        } else {
          submitButton.setText(ResourceIds.email_submit);
          submitButton.setOnClickListener(new BindAccessSubmit5ClickListener(this));
          cancelButton.setText(ResourceIds.email_cancel);
        }
        cancelButton.setOnClickListener(new BindAccessNoArgAltClickListener(this));
      }
    }

  }

  /**
   * Returns false if any argument or the entry's id map is null, or if the type has no list.
   * Otherwise the first setting whose contactValue equals id (ignoring case) decides the result.
   */
  private static boolean isPrimaryId(BuddyEntry entry, String type, String id) {
    if (entry == null || type == null || id == null || entry.getExternalIdSettings() == null) {
      return false;
    }
    java.util.List<com.xiaomi.channel.common.data.BuddyEntry.ExternalIdSetting> settings = entry.getExternalIdSettings().get(type);
    if (settings != null) {
      for (com.xiaomi.channel.common.data.BuddyEntry.ExternalIdSetting setting : settings) {
        if (id.equalsIgnoreCase(setting.contactValue)) {
          // Only the FLAG_PRIMARY bit counts. Later settings with the same value are never
          // examined.
          return (setting.flags & com.xiaomi.channel.common.data.BuddyEntry.ExternalIdSetting.FLAG_PRIMARY) != 0;
        }
      }
    }
    return false;
  }
}
