/*
 * Text span that opens the name card for one account when tapped, and draws its text with no
 * underline in either the theme link color or a fixed color resource. The useLinkColor flag
 * controls both behaviours. With it off, the span is only colored and taps do nothing.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.ui.ClickPreventableTextView;
import com.xiaomi.channel.ui.WallDetailActivity;
import com.xiaomi.channel.ui.WallListActivity;

final class AccountLinkSpan extends ClickableSpan {

	final Context context;
	final String account;
	final int colorRes;
	final boolean useLinkColor;

	AccountLinkSpan(boolean useLinkColor, Context context, String account, int colorRes) {
		this.useLinkColor = useLinkColor;
		this.context = context;
		this.account = account;
		this.colorRes = colorRes;
	}

	@Override
	public void onClick(View view) {
		if (useLinkColor) {
			// The view must be a ClickPreventableTextView or the cast fails. While the view
			// reports a touch in progress nothing happens; otherwise the view is told to suppress
			// its next click before the card opens.
			if (!((ClickPreventableTextView) view).isInTouch()) {
				((ClickPreventableTextView) view).suppressNextClick();
				Intent intent = new Intent(context, NameCardActivity.class);
				intent.putExtra("account", account);
				// Only launches from the two wall screens add refer=c.
				if (context instanceof WallListActivity || context instanceof WallDetailActivity) {
					intent.putExtra("refer", "c");
				}
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (useLinkColor) {
			ds.setColor(ds.linkColor);
		} else {
			ds.setColor(context.getResources().getColor(colorRes));
		}
		ds.setUnderlineText(false);
	}

}
