/*
 * Clears the shared UserGuideDialogUtils.guideDialog reference whenever the dialog this is
 * attached to is dismissed.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

final class GuideDismissListener implements DialogInterface.OnDismissListener {

	@Override
	public void onDismiss(DialogInterface dialog) {
		UserGuideDialogUtils.guideDialog = null;
	}
}
