/*
 * Asks for a phone number, pairs it with a country calling code and starts a verification-code
 * request behind a cancelable progress dialog. The country is taken, in order, from the saved
 * registration container, the device's country ISO, or a fallback chosen by UI language. The user
 * can change it through AreaCodeActivity, whose result onActivityResult applies. The number is
 * trimmed, prefixed with "+" and the country code, and normalized before PhoneVerifyTask runs. A
 * synchronized field holds the received code, and an abstract nested receiver pulls a digit code
 * out of incoming SMS and hands it to onCodeReceived.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.SmsMessage;
import com.xiaomi.channel.common.utils.MyLog;

public class InputPhoneActivity extends Activity {

	public static final int REQUEST_SKIP = 3;
	public static final int REQUEST_VERIFY = 2;
	private Button confirmButton;
	public static final int REQUEST_COUNTRY_CODE = CommonApplication.nextId();
	private TextView selectedCountryView;
	String countryIso;
	private EditText phoneInput;
	private String verificationCode;
	/**
	 * Static, so the last entered number outlives this activity instance for as long as the
	 * process lives.
	 */
	static String lastPhoneNumber = "";

	/**
	 * Always false, so onCreate never shows the skip button or attaches its listener.
	 */
	private boolean shouldShowSkip() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Other request codes and canceled results leave the current country unchanged.
		if (requestCode == AreaCodeActivity.REQUEST_CODE && Activity.RESULT_OK == resultCode) {
			countryIso = intent.getStringExtra("country_iso");
			updateCountryLabel();
		}
	}

	private void updateCountryLabel() {
		if (!TextUtils.isEmpty(countryIso)) {
			PhoneNumUtils.CountryPhoneNumData data = PhoneNumUtils.getCountryData(countryIso);
			if (data != null) {
				// Gives a label such as name(+1) for a country whose code is 1; an ISO with no
				// data leaves the label as it was.
				String text = String.format("%1$s(+%2$s)", data.countryName, data.countryCode);
				selectedCountryView.setText(text);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_phone);
		if (shouldShowSkip()) {
			View skip = findViewById(R.id.skip);
			skip.setVisibility(View.VISIBLE);
			skip.setOnClickListener(new PhoneDoneClickListener(this));
		}
		View title_btn = findViewById(R.id.titlebar_left_btn);
		title_btn.setOnClickListener(new PhoneCancelClickListener(this));

		phoneInput = (EditText) findViewById(R.id.input_phone);
		phoneInput.setText(ChannelLauncherActivity.registerContainer.phone);

		selectedCountryView = (TextView) findViewById(R.id.selected_country);
		selectedCountryView.setOnClickListener(new AreaCodeSelectClickListener(this));
		String iso = CommonUtils.getCountryIso(this);
		countryIso = iso;
		// A country saved in the registration container wins over the device value; CN or US is
		// used only when both are empty.
		if (!TextUtils.isEmpty(ChannelLauncherActivity.registerContainer.countryIso)) {
			countryIso = ChannelLauncherActivity.registerContainer.countryIso;
		} else if (TextUtils.isEmpty(iso)) {
			if (CommonUtils.isChineseLanguage(this)) {
				countryIso = "CN";
			} else {
				countryIso = "US";
			}
		}

		updateCountryLabel();

		confirmButton = (Button) findViewById(R.id.confirm);

		confirmButton.setOnClickListener(new PhoneNextClickListener(this));
	}

	final void requestVerificationCode() {
		PhoneNumUtils.CountryPhoneNumData data = PhoneNumUtils.getCountryData(countryIso);
		lastPhoneNumber = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(lastPhoneNumber)) {
			phoneInput.setError(this.getString(R.string.input_phone_tips));
			phoneInput.requestFocus();
		} else {
			// With country code 1 and input 5550100 this normalizes "+15550100"; missing country
			// data or a failed normalization gives an empty result and the same error as an empty
			// field.
			String phoneNum = data == null ? null : PhoneNumUtils.normalizePhoneNumber(this, "+" + data.countryCode + lastPhoneNumber);
			if (TextUtils.isEmpty(phoneNum)) {
				phoneInput.setError(this.getString(R.string.input_phone_tips));
				phoneInput.requestFocus();
			} else {
				// The nickname comes from the registration container filled on the name screen,
				// not from this activity.
				startVerification(ChannelLauncherActivity.registerContainer.name, phoneNum);
			}
		}
	}

	private void startVerification(final String nickname, final String phoneNum) {
		ProgressDialog dialog = ProgressDialog.show(this, null,
		        getResources().getText(R.string.waiting_for_verification_code));
		dialog.setCancelable(true);
		PhoneVerifyTask task = new PhoneVerifyTask(this, this, nickname, phoneNum, phoneNum, dialog);
		task.execute(new Void[0]);
		dialog.setOnCancelListener(new TaskCancelListener(this, task));
	}

	/**
	 * Both accessors lock on the activity, so a code written from another thread is seen by the
	 * next reader.
	 */
	final synchronized String getVerificationCode() {
		return verificationCode;
	}

	final synchronized void setVerificationCode(String input) {
		verificationCode = input;
	}

	public abstract static class VerifcationCodeSmsReceiver extends BroadcastReceiver
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    Bundle extras = intent.getExtras();
	    if (extras != null)
	    {
	      try
	      {
	        // A missing pdus extra leaves pdus null; the resulting exception, like any other, is
	        // caught and logged below.
	        Object[] pdus = (Object[])extras.get("pdus");
	        SmsMessage[] messages = new SmsMessage[pdus.length];
	        for (int j = 0; j < pdus.length; j++)
	          messages[j] = SmsMessage.createFromPdu((byte[])pdus[j]);
	        int count = messages.length;
	        for (int k = 0; k < count; k++)
	        {
	          String body = messages[k].getMessageBody();
	          // Only messages containing one of three keywords are parsed; all others are skipped.
	          if ((!body.contains("小米")) && (!body.contains("米聊")) && (!body.contains("MiTalk")))
	            continue;
	          body = body.toLowerCase();
	          // A full-width colon is looked for before an ASCII one.
	          int start = body.indexOf("：");
	          if (start == -1)
	            start = body.indexOf(":");
	          if (start < 0)
	            continue;
	          // the code is the first run of digits after the colon
	          while ((start < body.length()) && (!Character.isDigit(body.charAt(start))))
	            start++;
	          // For a body "code: 4821." start moves from the colon to '4' and end stops at '.',
	          // giving 4821; a colon with no digits after it skips the message.
	          int end = start;
	          while ((end < body.length()) && (Character.isDigit(body.charAt(end))))
	            end++;
	          if (end <= start)
	            continue;
	          onCodeReceived(body.substring(start, end));
	          // Only the first message that yields a code is reported.
	          break;
	        }
	      }
	      catch (Throwable e)
	      {
	        MyLog.error(e);
	      }
	    }
	  }

	  public abstract void onCodeReceived(String code);
	}
}
