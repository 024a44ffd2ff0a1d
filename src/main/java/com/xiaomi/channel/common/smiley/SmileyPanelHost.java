/*
 * Contract for a smiley panel host: supplies its view, input field and context, and shows or hides
 * the panel.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public interface SmileyPanelHost {
	public View getView();
	public EditText getEditText();
	public Context getContext();
	public boolean isPanelShowing();
	public void hidePanel();
	public void showPanel();
}
