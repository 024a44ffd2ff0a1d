/*
 * Screen for typing a phone number to bind, with a country-code spinner preselected from the
 * device's country. onCreate looks up the views, attaches BindPhoneClickListener to the next
 * button and CountrySelectListener to the spinner, and fills the spinner from PhoneNumUtils' code
 * list. The input, error view, spinner, phone code and region-code view are package-visible
 * fields, so the listeners built with this activity can reach them.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

import java.util.List;

public class BindAccessPhoneActivity extends Activity {
  EditText phoneInput;        // 输入框
  TextView errorView;         // 错误信息
  private TextView nextButton;// 下一步
  Spinner countrySpinner;    // 国家下拉菜单
  private View spinnerContainer; // 国家区号的container
  Context activity;           // 父Activity
  String phoneCode;           // 电话区号
  TextView regionCodeView;    // 显示所选国家的区号

  // 检查电话号码
  private void checkPhone(String paramString) {
    // Starts CheckPhoneTask in the background and returns before the check finishes.
    new CheckPhoneTask(this, paramString).execute(new Void[0]);
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    activity = this;

    // 获取资源
    setContentView(LayoutIds.bind_access_phone);
    phoneInput = (EditText)findViewById(IdRes.phone_input);
    errorView = (TextView)findViewById(IdRes.error_text);
    regionCodeView = (TextView)findViewById(IdRes.country_code);
    nextButton = (TextView)findViewById(IdRes.next_button);
    phoneInput.setHint(ResourceIds.bind_phone_input_hint);

    // 下一步监听
    nextButton.setOnClickListener(new BindPhoneClickListener(this));

    // 选中国家初始化adapter
    spinnerContainer = findViewById(IdRes.country_container);
    String localCountryCode = CommonUtils.getCountryIso(this);
    spinnerContainer.setVisibility(View.VISIBLE);
    countrySpinner = ((Spinner)spinnerContainer.findViewById(IdRes.country_spinner));
    // Each entry is a country code string, and getCountryIso maps it back to a country for
    // matching.
    List phoneCodes = PhoneNumUtils.getCountryCodeList();
    ArrayAdapter phoneCodeAdapter = new ArrayAdapter(this, LayoutIds.country_code_item, phoneCodes);
    countrySpinner.setAdapter(phoneCodeAdapter);
    countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
    // Selects the first entry whose ISO equals the device country, ignoring case. If the country
    // is empty or nothing matches, the spinner keeps its default selection. The listener is
    // attached before this, so it is already in place when the selection changes.
    if (!TextUtils.isEmpty(localCountryCode)) {
      int selectCountryCode = -1;
      for (int j = 0; j < phoneCodes.size(); j++) {
        if (localCountryCode.equalsIgnoreCase(PhoneNumUtils
            .getCountryIso((String)phoneCodes.get(j)))) {
          selectCountryCode = j;
          break;
        }
      }
      if (selectCountryCode > -1) {
        countrySpinner.setSelection(selectCountryCode);
      }
    }
  }
}
