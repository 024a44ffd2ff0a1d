package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.controls.WebShareActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

/**
 * Shares the invite text through the first installed app of the given packages, else opens a web
 * share page.
 */
abstract class ShareClickListener implements android.view.View.OnClickListener {
	private final String[] packageNames;

	ShareClickListener(String... strArr) {
		this.packageNames = strArr;
	}

	// Returns the first of the given packages that is installed, or null
	private String findInstalledPackage(Context context) {
		String str = null;
		if (this.packageNames != null) {
			PackageManager packageManager = context.getPackageManager();
			String[] strArr = this.packageNames;
			int length = strArr.length;
			// Packages are tried in the given order; the first installed one wins.
			for (int i = 0; i < length; i++) {
				str = strArr[i];
				try {
					packageManager.getPackageInfo(str, 1);
					break;
				} catch (PackageManager.NameNotFoundException e) {
					str = null;
				}
			}
		}
		return str;
	}

	/**
	 * Arguments are app name, link, and share body; each subclass picks which to encode into its
	 * URL.
	 */
	protected abstract String buildShareUrl(String string, String string2, String string3);

	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		String string = context.getString(R.string.app_name);
		String shareBody = context.getString(R.string.share_body, XiaoMiAccount.getInstance(context).getUserId(),
				MLCommonUtils.buildUserKey());
		String findInstalledPackage = findInstalledPackage(context);
		if (findInstalledPackage != null) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setPackage(findInstalledPackage);
			intent.putExtra("android.intent.extra.SUBJECT", string);
			intent.putExtra("android.intent.extra.TEXT", shareBody);
			intent.setType("text/plain");
			// FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
			intent.setFlags(335544320);
			// A package that is installed but cannot handle SEND falls back to the web page.
			if (CommonUtils.isIntentAvailable(context, intent)) {
				context.startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(context, WebShareActivity.class);
		// Reached on no installed package or an unresolved intent.
		intent.putExtra("share_url", buildShareUrl(string, "http://www.messenger.example", shareBody));
		context.startActivity(intent);
	}
}
