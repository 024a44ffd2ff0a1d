/*
 * Replaces the compose box's text with the given string by clearing it first and then appending.
 */
package com.xiaomi.channel.ui.bigGroup;

class SetInputTextRunnable
  implements Runnable
{
  final MucComposeMessageActivity activity;
  final String text;

  SetInputTextRunnable(MucComposeMessageActivity activity, String text)
  {
    this.activity = activity;
    this.text = text;
  }

  public void run()
  {
    this.activity.inputEditText.setText("");
    this.activity.inputEditText.append(this.text);
  }
}
