/*
 * Character style that turns off underlining for the text it covers and leaves every other paint
 * setting unchanged.
 */
package com.xiaomi.channel.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

final class NoUnderlineStyle extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
