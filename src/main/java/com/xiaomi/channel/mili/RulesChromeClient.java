/*
 * WebChromeClient holding a rules activity reference; it overrides no callbacks, so the inherited
 * behavior applies.
 */
package com.xiaomi.channel.mili;

import android.webkit.WebChromeClient;

class RulesChromeClient extends WebChromeClient {
  final GetMiliRulesActivity activity;

  RulesChromeClient(GetMiliRulesActivity activity) {
    this.activity = activity;
  }
}
