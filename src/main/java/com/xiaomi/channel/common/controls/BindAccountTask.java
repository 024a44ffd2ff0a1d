/*
 * Runs one phone or email bind, verify or removal request off the main thread and reports the
 * outcome in a dialog. onPreExecute shows a progress dialog. doInBackground picks a helper call by
 * type and, when the reply's "S" is "ok", rewrites the buddy's stored external ids. onPostExecute
 * dismisses the progress dialog, sets the activity result and shows a message chosen by type, or
 * by errorMessageRes on failure. errorMessageRes is written on the background thread and read
 * afterwards on the main thread.
 */
package com.xiaomi.channel.common.controls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountTask
  extends AsyncTask<Void, Void, Boolean>
{
  final BindAccessActivity activity;
  /**
   * Message shown on failure. It starts as the generic bind failure, and bindInBackground replaces
   * it with a more specific reason.
   */
  protected int errorMessageRes;
  final String externalId;
  /**
   * Created in onPreExecute; onBindResult relies on it already existing.
   */
  protected ProgressDialog progressDialog;
  /**
   * Picks both the helper call and the success message: 0 and 4 are phone, 1 and 5 are email, 2
   * removes a phone entry and 3 removes an email entry. Any other value makes no call and ends as
   * noResponse.
   */
  final int type;
  
  BindAccountTask(BindAccessActivity paramBindAccessActivity, int paramInt, String paramString)
  {
    this.activity = paramBindAccessActivity;
    this.type = paramInt;
    this.externalId = paramString;
    this.errorMessageRes = ResourceIds.bindFailed;
  }
  
  protected Boolean bindInBackground(Void... paramVarArgs)
  {
    String str = null;
    switch (this.type)
    {
    case 0: 
    case 4: 
      str = UserBindHelper.requestPhoneTicket(this.externalId, this.activity, false);
      break;
    case 1: 
    case 5: 
      str = UserBindHelper.verifyEmail(this.externalId, this.activity);
      break;
    case 2: 
    case 3: 
      str = UserBindHelper.addBinding(this.externalId, this.activity.accessType, this.activity);
      break;
    default: 
      break;
    }
    // A null or empty reply, including the one left by an unknown type, is reported as no
    // response.
    if (!TextUtils.isEmpty(str))
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(str);
        // getString throws JSONException when "S" is missing, and the catch below turns that into
        // the generic failure.
        if (localJSONObject.getString("S").equalsIgnoreCase("ok"))
        {
          // Types 4 and 5 leave the stored bindings unchanged
          if ((this.type != 5) && (this.type != 4) && (this.activity.entry != null))
          {
            // A new phone or email entry is added unconfirmed (binded false). Removals drop the
            // entry with the matching kind and value; type 2 drops "PH" and type 3 drops "EM".
            ExternalIdMap localExternalIdMap = this.activity.entry.getExternalIdSettings();
            BuddyEntry.ExternalIdSetting localExternalIdSetting;
            if (this.type == 0)
            {
              localExternalIdSetting = new BuddyEntry.ExternalIdSetting();
              localExternalIdSetting.bindType = "PH";
              localExternalIdSetting.binded = false;
              localExternalIdSetting.contactValue = this.externalId;
              localExternalIdMap.addSetting(localExternalIdSetting);
            }
            else if (this.type == 1)
            {
              localExternalIdSetting = new BuddyEntry.ExternalIdSetting();
              localExternalIdSetting.bindType = "EM";
              localExternalIdSetting.binded = false;
              localExternalIdSetting.contactValue = this.externalId;
              localExternalIdMap.addSetting(localExternalIdSetting);
            }
            else if (this.type == 3)
            {
              localExternalIdMap.removeSetting("EM", this.externalId);
            }
            else if (this.type == 2)
            {
              localExternalIdMap.removeSetting("PH", this.externalId);
            }
            // The whole map is serialised and written as bind_values for this buddy. If
            // getInstance returns null, the write is skipped and success is still returned.
            String localString = BuddyEntry.externalIdsToJson(localExternalIdMap);
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("bind_values", localString);
            RelationshipCallbacks localRelationshipCallbacks = RelationshipCallbacks.getInstance();
            if (localRelationshipCallbacks != null) {
              localRelationshipCallbacks.updateBuddy(this.activity, localContentValues, this.activity.entry.accountId);
            }
          }
          return Boolean.valueOf(true);
        }
        // An "R" of 25001 is a rejection: types 1 and 5 get the email message and every other type
        // gets the phone one, so type 4 shows phoneBindRejected. A missing "R" reads as -1 and
        // falls to the generic failure.
        if (localJSONObject.optInt("R", -1) == 25001)
        {
          if ((this.type == 5) || (this.type == 1)) {
            this.errorMessageRes = ResourceIds.emailBindRejected;
          } else {
            this.errorMessageRes = ResourceIds.phoneBindRejected;
          }
        }
        else {
          this.errorMessageRes = ResourceIds.bindFailed;
        }
      }
      catch (JSONException localJSONException)
      {
        MyLog.error("cannot parse JSON", localJSONException);
        this.errorMessageRes = ResourceIds.bindFailed;
      }
    }
    else
    {
      this.errorMessageRes = ResourceIds.noResponse;
    }
    return Boolean.valueOf(false);
  }
  
  /**
   * Runs on the main thread. On success, types 0 and 1 return ret 1 and types 2 and 3 return ret
   * 0, each with the id and access type under RESULT_OK. Types 4 and 5 only pick a message and
   * leave the result unset.
   */
  protected void onBindResult(Boolean paramBoolean)
  {
    int i = 0;
    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }
    Intent localIntent;
    if (paramBoolean.booleanValue())
    {
      switch (this.type)
      {
      case 0: 
      case 1: 
        localIntent = new Intent();
        localIntent.putExtra("ret", 1);
        localIntent.putExtra("ext_id", this.externalId);
        localIntent.putExtra("ext_type", this.activity.accessType);
        this.activity.setResult(-1, localIntent);
        if (this.type == 0) {
          i = ResourceIds.phoneBindAdded;
        } else {
          i = ResourceIds.emailBindAdded;
        }
        break;
      case 2: 
      case 3: 
        localIntent = new Intent();
        localIntent.putExtra("ret", 0);
        localIntent.putExtra("ext_id", this.externalId);
        localIntent.putExtra("ext_type", this.activity.accessType);
        this.activity.setResult(-1, localIntent);
        // isPrimary selects the variant message for removing the primary phone or email.
        if (this.type == 3)
        {
          if (this.activity.isPrimary) {
            i = ResourceIds.emailRemovedPrimary;
          } else {
            i = ResourceIds.emailRemoved;
          }
        }
        else {
          if (this.activity.isPrimary) {
            i = ResourceIds.phoneRemovedPrimary;
          } else {
            i = ResourceIds.phoneRemoved;
          }
        }
        break;
      case 4: 
        i = ResourceIds.phoneRequestSucceeded;
        break;
      case 5: 
        i = ResourceIds.emailRequestSucceeded;
        break;
      default: 
        break;
      }
    }
    else
    {
      i = this.errorMessageRes;
    }
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    localBuilder.setMessage(i);
    // The OK button finishes the activity only after success, so a failed attempt leaves the form
    // open for another try.
    localBuilder.setPositiveButton(ResourceIds.ok, new BindResultDialogListener(this, paramBoolean));
    localBuilder.show();
    super.onPostExecute(paramBoolean);
  }
  
  @Override
  protected Boolean doInBackground(Void... paramVarArgs)
  {
    return bindInBackground(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Boolean paramBoolean)
  {
    onBindResult(paramBoolean);
  }
  
  @Override
  protected void onPreExecute()
  {
    // Shown before the background work starts, with no title, so that onBindResult can dismiss it.
    this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(ResourceIds.pleaseWait));
    super.onPreExecute();
  }
}
