/*
 * Checks how SmileyParser turns smiley names in text into image spans and into single symbol
 * characters. Each test calls SmileyParser.reset first so the singleton is built afresh, and takes
 * its names from SmileyParser.emojiNames instead of writing them out. The first test sets text on
 * a TextView through setSmileyText and checks the span's offsets. The second checks a text made
 * only of smileys and the round trip between names and symbols.
 */
package com.xiaomi.channel.common.smiley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class SmileyParserTest {


    @Test
    public void textWithSmileyCodesIsShownWithImageSpans() {
        SmileyParser.reset();
        // The smiley is whatever findEmoticons matches in the first name followed by "x", so the
        // test does not rely on the exact spelling of that name.
        String smiley = SmileyParser.getInstance().findEmoticons(
                SmileyParser.emojiNames[0] + "x").getFirst();
        TextView view = new TextView(AppGlobals.getApplication());
        view.setTextSize(20f);

        // The text size is set on the view before this call; the image span is made for the view's
        // text.
        SmileyParser.setSmileyText(view, "hi " + smiley + " there");

        Spanned shown = (Spanned) view.getText();
        assertEquals("hi " + smiley + " there", shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // "hi " is 3 characters, so the span starts at 3 and ends after the smiley, while the text
        // itself is left unchanged.
        assertEquals(3, shown.getSpanStart(spans[0]));
        assertEquals(3 + smiley.length(), shown.getSpanEnd(spans[0]));
    }

    @Test
    public void smileysOnlyTextAndSymbolConversion() {
        SmileyParser.reset();
        SmileyParser parser = SmileyParser.getInstance();
        String first = SmileyParser.emojiNames[0];
        String second = SmileyParser.emojiNames[1];

        // A text of smileys only still gets every smiley as an image (the retry without baseline).
        Spanned only = (Spanned) parser.toSmileySpannable(AppGlobals.getApplication(), first + second, 20f);
        assertEquals(2, only.getSpans(0, only.length(), ImageSpan.class).length);

        // Names become their symbol characters and back; other text stays as it is.
        String symbols = parser.replaceSymbols("a" + first + "b", SmileyParser.MODE_TEXT).toString();
        // Each name collapses to one symbol character, so "a" + name + "b" is 3 characters long,
        // whatever the name's length.
        assertEquals(3, symbols.length());
        assertEquals("a" + first + "b", parser.replaceSymbols(symbols, SmileyParser.MODE_SYMBOL).toString());
        // Text with no smiley names gives an empty result rather than null.
        assertTrue(parser.findEmoticons("plain text").isEmpty());
    }
}
