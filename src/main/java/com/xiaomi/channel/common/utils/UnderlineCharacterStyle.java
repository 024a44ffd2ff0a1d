/*
 * A span style that turns underlining on for every character range it covers.
 */
package com.xiaomi.channel.common.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

final class UnderlineCharacterStyle extends CharacterStyle {
    public void updateDrawState(TextPaint tp) { tp.setUnderlineText(true); }
}
