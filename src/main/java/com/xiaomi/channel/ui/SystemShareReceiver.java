/*
 * Click listener that builds an invite text from the signed-in user's id and a generated user key,
 * then offers it through the system chooser. The tapped view supplies the context.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

/**
 * Shares the invite text through the system chooser, so the user picks any app that sends text.
 */
final class SystemShareReceiver implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		// share_body is formatted with two arguments in this order: the user id first, then the
		// key from MLCommonUtils.buildUserKey. The resource's placeholders must follow that order.
		String shareBody = context.getString(R.string.share_body, XiaoMiAccount.getInstance(context).getUserId(),
				MLCommonUtils.buildUserKey());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, shareBody);
		intent.setType("text/plain");
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.choosertitle_sharevia));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is not an
		// Activity.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
