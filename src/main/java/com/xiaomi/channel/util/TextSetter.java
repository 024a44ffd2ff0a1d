/*
 * Runnable that puts one fixed string into the binder's text view when run.
 */
package com.xiaomi.channel.util;

class TextSetter implements Runnable {

	final PreferenceTextViewBinder binder;
	final String text;

	TextSetter(PreferenceTextViewBinder binder, String text) {
		this.binder = binder;
		this.text = text;
	}

	@Override
	public void run() {
		binder.textView.setText(text);
	}
}
