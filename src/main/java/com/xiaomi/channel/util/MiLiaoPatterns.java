/*
 * Builds a spannable copy of message text in passes. When format is set, mention markup is first
 * rewritten to its shown form and given an account span. Then each link kind enabled in the
 * Linkify mask is matched against the rewritten text. A later pass never covers text an earlier
 * ClickableSpan already claims, so urls take precedence over emails and emails over phone numbers.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import com.xiaomi.channel.common.utils.JIDUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns message text into clickable text: "@name<id>" mentions become "@name" linked to the
 * name card when formatting, and the link kinds chosen by the Linkify mask (web urls, email
 * addresses, phone numbers) open their own handlers.
 */
public class MiLiaoPatterns {
    /**
     * Group 1 is the display name, group 2 the account.
     */
    public static final Pattern AT_PATTERN = MLCommonUtils.AT_NAME_PATTERN;

    public static CharSequence linkify(Context context, CharSequence text, int mask, boolean format) {
        return addLinks(context, text, mask, format);
    }

    public static CharSequence addLinks(Context context, CharSequence text, int mask, boolean format) {
        return addLinks(context, text, mask, format, true, 0);
    }

    /**
     * Mentions are drawn in the given colour instead of the link colour and open nothing.
     */
    public static CharSequence addLinksWithColor(Context context, CharSequence text, int mask, boolean format,
            int colorRes) {
        return addLinks(context, text, mask, format, false, colorRes);
    }

    private static CharSequence addLinks(Context context, CharSequence text, int mask, boolean format,
            boolean useLinkColor, int colorRes) {
        // Works on a copy: the caller's text is never modified, and this builder is what is
        // returned.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (format) {
            Matcher matcher = AT_PATTERN.matcher(builder);
            // AT_PATTERN must not match the bare "@name" left after a replacement, or the
            // restarted matcher would find it again without end.
            while (matcher.find()) {
                // Start, name and account are read before replace, because replacing the text
                // invalidates the match groups.
                int start = matcher.start();
                String mention = "@" + matcher.group(1);
                String account = JIDUtils.toXiaomiJid(matcher.group(2));
                builder.replace(start, matcher.end(), mention);
                // The span covers exactly the shown mention: "@x<id>" at offset 4 becomes "@x",
                // spanning 4 to 6.
                builder.setSpan(new AccountLinkSpan(useLinkColor, context, account, colorRes), start,
                        start + mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // the text changed length, so matching starts over
                matcher = AT_PATTERN.matcher(builder);
            }
        }
        if ((mask & Linkify.WEB_URLS) != 0) {
            // These matchers run over the builder directly. Adding spans leaves the text
            // unchanged, so unlike the mention loop, these loops need no restart.
            Matcher matcher = Patterns.WEB_URL.matcher(builder);
            while (matcher.find()) {
                setLinkSpan(builder, new UrlClickableSpan(matcher.group(), context), matcher);
            }
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(builder);
            while (matcher.find()) {
                setLinkSpan(builder, new EmailClickableSpan(matcher.group(), context), matcher);
            }
        }
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            Matcher matcher = Patterns.PHONE.matcher(builder);
            while (matcher.find()) {
                setLinkSpan(builder, new PhoneClickableSpan(matcher.group(), context), matcher);
            }
        }
        return builder;
    }

    /**
     * Text that already carries a link keeps it.
     */
    private static void setLinkSpan(SpannableStringBuilder builder, ClickableSpan span, Matcher matcher) {
        // getSpans finds any ClickableSpan overlapping the match, so a match that lies partly
        // inside an earlier link is skipped whole, not trimmed.
        if (builder.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
            builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
