/*
 * Appends text to the message editor after SmileyParser replaces its symbols with mode 2. A null
 * text appends nothing.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.smiley.SmileyParser;

class ComposeMessageSmileyRunnable implements Runnable {
	final ComposeMessageActivity activity;
	final String text;
	
	ComposeMessageSmileyRunnable(ComposeMessageActivity $activity, String $text) {
		activity = $activity;
		text = $text;
	}
	
	@Override
	public void run() {
		if (text != null) {
			CharSequence newText = SmileyParser.getInstance().replaceSymbols(text, 2);
			activity.messageEditor.append(newText);
		}
	}
}
