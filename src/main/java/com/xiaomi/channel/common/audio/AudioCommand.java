/*
 * Holds one request for an audio player: a command code, the context and URI it acts on, and retry
 * settings that every constructor fixes at no repeat and three retries. The shorter constructors
 * pass nulls down to the four-argument one.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.net.Uri;

final class AudioCommand {
  final int command;
  final Context context;
  Uri uri;
  final ChangeNotifier observable;
  final boolean repeat;
  final int retryCount;

  public AudioCommand(int command) {
    this(null, command, null);
  }

  public AudioCommand(Context context, int command, Uri uri) {
    this(context, command, uri, null);
  }

  public AudioCommand(Context context, int command, Uri uri, Object extra) {
    this.context = context;
    this.command = command;
    this.uri = uri;
    // only play commands carry an observable for progress events
    observable = (command == 1 ? new ChangeNotifier() : null);
    repeat = false;
    retryCount = 3;
  }
}
