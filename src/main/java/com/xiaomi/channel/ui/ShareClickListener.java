/*
 * Shares a text through the first installed package from a given list, falling back to
 * WebShareActivity with an address each subclass builds. onClick builds the subject and body,
 * finds the package and sends it a plain text SEND intent; if no package is installed or no
 * activity resolves the intent, the web page opens instead.
 */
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

abstract class ShareClickListener implements android.view.View.OnClickListener {
	private final String[] packageNames;

	ShareClickListener(String... packageNames) {
		this.packageNames = packageNames;
	}

	// Returns the first of the given packages that is installed, or null
	private String findInstalledPackage(Context context) {
		String packageName = null;
		if (this.packageNames != null) {
			PackageManager packageManager = context.getPackageManager();
			int length = packageNames.length;
			for (int i = 0; i < length; i++) {
				packageName = packageNames[i];
				try {
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, which is how each name is tested.
					packageManager.getPackageInfo(packageName, 1);
					break;
				} catch (PackageManager.NameNotFoundException e) {
					// Resetting keeps a failed last name from being returned; for {a, b} with only
					// b installed, a is cleared and b ends the loop.
					packageName = null;
				}
			}
		}
		return packageName;
	}

	protected abstract String buildShareUrl(String appName, String link, String shareBody);

	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		String appName = context.getString(R.string.app_name);
		String shareBody = context.getString(R.string.share_body, XiaoMiAccount.getInstance(context).getUserId(),
				MLCommonUtils.buildUserKey());
		String packageName = findInstalledPackage(context);
		if (packageName != null) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setPackage(packageName);
			intent.putExtra("android.intent.extra.SUBJECT", appName);
			intent.putExtra("android.intent.extra.TEXT", shareBody);
			intent.setType("text/plain");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// When no activity resolves the intent, control falls through to the web fallback.
			if (CommonUtils.isIntentAvailable(context, intent)) {
				context.startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(context, WebShareActivity.class);
		intent.putExtra("share_url", buildShareUrl(appName, "http://www.messenger.example", shareBody));
		context.startActivity(intent);
	}
}
