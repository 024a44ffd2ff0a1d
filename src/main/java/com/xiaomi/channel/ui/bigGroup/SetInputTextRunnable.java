package com.xiaomi.channel.ui.bigGroup;

class SetInputTextRunnable
  implements Runnable
{
  final MucComposeMessageActivity activity;
  final String text;

  SetInputTextRunnable(MucComposeMessageActivity paramMucComposeMessageActivity, String paramString)
  {
    this.activity = paramMucComposeMessageActivity;
    this.text = paramString;
  }

  public void run()
  {
    // The field is cleared and the text appended, so it ends up holding only this text.
    this.activity.inputEditText.setText("");
    this.activity.inputEditText.append(this.text);
  }
}
