/*
 * Shows the sixin preference screen and sends the privacy choice to the server. onCreate loads the
 * preference XML and registers the activity as change and click listener of the remind and private
 * list preferences. A private-setting change is refused with a toast when no network is available;
 * otherwise a SetPrivacyTask starts with the new value. sendSetting builds a POST carrying set_key
 * privatemsg, the chosen value and the user id.
 */
package com.xiaomi.channel.sixin;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SixinSettingActivity
  extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  public static final String remindSettingKey = "sixin_remind_setting";
  public static final String privateSettingKey = "sixin_private_setting";
  ListPreference privateSettingPref;
  
  /**
   * Returns the raw response, or null when the request throws IOException. It does network I/O, so
   * it must not be called on the UI thread.
   */
  final String sendSetting(String value)
  {
    String userId = XiaoMiJID.getInstance(this).getUserId();
    List requestParams = new ArrayList();
    requestParams.add(new BasicNameValuePair("set_key", "privatemsg"));
    requestParams.add(new BasicNameValuePair("set_value", value));
    requestParams.add(new BasicNameValuePair("uuid", userId));
    // The user id fills the placeholder in settingUrl and is also sent as uuid.
    String url = String.format(NetworkEndpoints.settingUrl, new Object[] { userId });
    String response = null;
    try
    {
      response = HttpRequestHelper.postWithApiHosts(this, url, requestParams);
    }
    catch (IOException e)
    {
      MyLog.logException(e);
    }
    return response;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.sixin_preferences);
    ListPreference remindSettingPref = (ListPreference)findPreference("sixin_remind_setting");
    remindSettingPref.setOnPreferenceChangeListener(this);
    remindSettingPref.setOnPreferenceClickListener(this);
    this.privateSettingPref = ((ListPreference)findPreference("sixin_private_setting"));
    this.privateSettingPref.setOnPreferenceChangeListener(this);
    this.privateSettingPref.setOnPreferenceClickListener(this);
  }
  
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    boolean bool = false;
    // Only the private setting is checked here; every other key, such as the remind setting, is
    // accepted unchanged.
    if (preference.getKey().equals("sixin_private_setting"))
    {
      if (!CommonUtils.isNetworkAvailable(this)) {
        Toast.makeText(this, R.string.search_fri_failed_network, Toast.LENGTH_SHORT).show();
        // Returning false keeps the old value stored and shown.
        return bool;
      }
      String str = newValue.toString();
      new SetPrivacyTask(this, str).execute(new Void[0]);
    }
    // Returning true lets the preference store the new value right away, without waiting for the
    // task.
    return true;
  }
  
  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // Returning false leaves the click to the preference's default handling.
    return false;
  }
}
