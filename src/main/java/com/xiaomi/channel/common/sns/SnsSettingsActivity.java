/*
 * Settings screen for one bound social network: it reads the buddy entry detail and snsType from
 * the launching intent, sets two checkboxes from the flags of the first stored setting, and sends
 * flag changes or an unbind request through tasks that report back to snsCallback. A registered
 * receiver updates the cached entry when flags change, and it is unregistered in onDestroy.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;

public class SnsSettingsActivity extends Activity {
	public static final int defaultFlags = CommonApplication.nextId();

	protected Button bindButton;
	protected Button unbindButton;
	protected BuddyEntryDetail entryDetail;
	protected String snsType = "";
	protected String snsName = "";
	/**
	 * Created along with the instance, so onCreate registers and onDestroy unregisters the same
	 * object.
	 */
	protected BroadcastReceiver flagsReceiver = new SnsFlagsReceiver(this);
	protected SnsActionListener snsCallback = new SnsSettingsCallback(this);
	protected TitleBarCommon titleBar = null;
	protected TextView descriptionView = null;
	protected CheckBox checkBoxFlag4 = null;
	protected CheckBox checkBoxFlag1 = null;

	private void updateBackground() {
		// Types other than Sina Weibo get the plain background and hide the Weibo-only section
		View mainLayout = findViewById(IdRes.main_layout);
		View longWeiboback = findViewById(IdRes.weibo_section);

		if (!SnsUtils.TYPE_SINA_WEIBO.equalsIgnoreCase(snsType) && !SnsUtils.TYPE_SINA_WEIBO_MIBA.equalsIgnoreCase(snsType)) {
			mainLayout.setBackgroundResource(DrawableResources.settings_background);
			longWeiboback.setVisibility(View.GONE);
		}
	}

	/**
	 * Used by onCreate, the flags receiver and the failed-flags callback to bring the checkboxes
	 * back in line with the cached entry.
	 */
	final void refreshSettings() {
		BuddyEntry.ExternalIdSetting idSetting = entryDetail.entry.getExternalIdSettings().get(snsType).get(0);
		applySettings(idSetting);
	}

	private void bindListeners() {
		bindButton.setOnClickListener(new NoOpClickListener(this));
		unbindButton.setOnClickListener(new UnbindClickListener(this));
		checkBoxFlag4.setOnClickListener(new BindClickListener(this));
		checkBoxFlag1.setOnClickListener(new UpdateClickListener(this));
	}

	/**
	 * Builds the flags from scratch on a throwaway setting, adding flag 4 and flag 1 for unchecked
	 * boxes; with both boxes checked the result is 0.
	 */
	protected int collectFlags() {
		BuddyEntry.ExternalIdSetting idSetting = new BuddyEntry.ExternalIdSetting();
		idSetting.flags = 0;

		// An unchecked box sets the matching opt-out flag
		if (!checkBoxFlag4.isChecked()) {
			idSetting.addFlag(4);
		}

		if (!checkBoxFlag1.isChecked()) {
			idSetting.addFlag(1);
		}

		return idSetting.flags;
	}

	/**
	 * The inverse of collectFlags: a box is checked exactly when its flag is absent.
	 */
	protected void applySettings(BuddyEntry.ExternalIdSetting idSetting) {
		checkBoxFlag4.setChecked(!idSetting.isFlagSet(4));
		checkBoxFlag1.setChecked(!idSetting.isFlagSet(1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.sns_settings);

		// The intent must carry the entry under "BED", because refreshSettings reads it below.
		this.entryDetail = (BuddyEntryDetail) this.getIntent().getParcelableExtra("BED");
		String extType = getIntent().getStringExtra(SnsUtils.SNS_TYPE);
		if (extType != null) {
			this.snsType = extType;
		}
		// snsType needs a titleIds entry; otherwise get returns null and unboxing it throws.
		this.snsName = this.getString(SnsUtils.titleIds.get(this.snsType));

		this.bindButton = (Button) this.findViewById(IdRes.bind_button);
		this.unbindButton = (Button) this.findViewById(IdRes.unbind_button);

		this.titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
		this.descriptionView = (TextView) findViewById(IdRes.description_text);
		this.checkBoxFlag4 = (CheckBox) findViewById(IdRes.flag4_checkbox);
		this.checkBoxFlag1 = (CheckBox) findViewById(IdRes.flag1_checkbox);

		this.titleBar.setNameText(String.format(getString(ResourceIds.sns_settings_title), this.snsName));
		this.descriptionView.setText(getString(ResourceIds.sns_settings_description));

		IntentFilter flagIntentFilter = new IntentFilter();
		flagIntentFilter.addAction("com.xiaomi.channel.common.SNS_SET_FLAGS");
		// Registered before refreshSettings and the listeners, so flag broadcasts sent from here
		// on update the entry.
		registerReceiver(this.flagsReceiver, flagIntentFilter);

		// The views were looked up above, and these calls read and set them.
		updateBackground();
		refreshSettings();
		this.bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.flagsReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
