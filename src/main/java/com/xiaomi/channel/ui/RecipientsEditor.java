/*
 * Holds the picked accounts as chip spans, each followed by a space, with free search text after
 * the last chip. getRecipients reads the chips in start order. chipsEnd finds the end of the
 * furthest chip plus any following separators: appendRecipient inserts there, and addRecipient and
 * getSearchText start there. removeRecipient and handleDeletion delete whole tokens, relying on
 * the tokenizer's indexOfToken, findTokenStart, findTokenEnd and skipSeparators. The constructor
 * wires the tokenizer and the text watcher, and both hold this editor.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.xiaomi.channel.common.span.ViewSpan;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The "to" field of the recipients screen: each picked account is a chip (a ViewSpan over the
 * account's text) followed by a separator; the text after the last chip is the search text.
 */
public class RecipientsEditor extends MultiAutoCompleteTextView {
    /**
     * Passed into the static token helpers and used to inflate each chip's view.
     */
    final Context context;
    final RecipientsTokenizer tokenizer;

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The tokenizer is given this editor in two argument positions plus the context, so it can
        // read the same text that this class edits.
        tokenizer = new RecipientsTokenizer(this, context, this);
        setTokenizer(tokenizer);
        addTextChangedListener(new RecipientsTextWatcher(this));
    }

    /**
     * A space counts as a separator, so the space appended after each chip ends that chip's token.
     */
    boolean isSeparator(char c) {
        return c == ',' || c == ';' || c == ' ';
    }

    /**
     * The text of the token in [start, end), separators and blanks trimmed.
     */
    static String getTokenAt(Spanned sp, int start, int end, Context context) {
        // Commas and semicolons are removed anywhere in the range, not only at the ends; for
        // example ", li123 " becomes "li123".
        return sp.subSequence(start, end).toString().replace(",", "").replace(";", "").trim();
    }

    /**
     * The end of the token that starts at start: a chip there may reach past end.
     */
    static int getTokenEnd(Spanned sp, int start, int end, Context context) {
        // Only chips that cover the first character are looked at, and a chip widens end only if
        // it starts at or before start; for example, a chip over [0,5) with end 3 gives 5.
        for (ViewSpan span : sp.getSpans(start, start + 1, ViewSpan.class)) {
            if (sp.getSpanStart(span) <= start) {
                end = Math.max(end, sp.getSpanEnd(span));
            }
        }
        return end;
    }

    private ViewSpan[] sortedChips() {
        final Spanned text = getText();
        ViewSpan[] spans = text.getSpans(0, text.length(), ViewSpan.class);
        // The span array is sorted by start offset so the recipients come out in display order;
        // the subtraction cannot overflow because offsets are never negative.
        Arrays.sort(spans, new Comparator<ViewSpan>() {
            public int compare(ViewSpan a, ViewSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }

    /**
     * The accounts of the chips, in the order shown.
     */
    List<String> getRecipients() {
        Spanned text = getText();
        List<String> result = new ArrayList<String>();
        for (ViewSpan span : sortedChips()) {
            String token = getTokenAt(text, text.getSpanStart(span), text.getSpanEnd(span), context);
            // Chips whose text trims to nothing, such as one over only separators, are left out of
            // the list.
            if (token.length() > 0) {
                result.add(token);
            }
        }
        return result;
    }

    int getRecipientCount() {
        // Builds the whole recipient list on every call just to count it.
        return getRecipients().size();
    }

    /**
     * Where the chips end: the text from there on is what the user types to search.
     */
    private int chipsEnd() {
        Spanned text = getText();
        // With no chips, end stays 0, so all text after any leading separators is search text.
        int end = 0;
        for (ViewSpan span : text.getSpans(0, text.length(), ViewSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        // Skipping separators keeps a chip's trailing space out of the search text.
        return tokenizer.skipSeparators(text, end);
    }

    String getSearchText() {
        Spanned text = getText();
        return getTokenAt(text, chipsEnd(), text.length(), context);
    }

    /**
     * Appends account as a chip after the last one; typed search text stays where it is.
     */
    void appendRecipient(String account) {
        // Inserting at chipsEnd pushes any typed search text to the right, so it is kept.
        getText().insert(chipsEnd(), chip(account));
    }

    /**
     * Adds account as a chip in place of the search text, which it completes.
     */
    void addRecipient(String account) {
        Editable text = getText();
        // Everything from chipsEnd to the end is replaced, so the typed search text is dropped.
        text.replace(chipsEnd(), text.length(), chip(account));
    }

    void removeRecipient(String account) {
        Editable text = getText();
        int start = tokenizer.indexOfToken(account);
        // Any start at or past the text length is treated as not found, and nothing is deleted.
        if (start >= text.length()) {
            return;
        }
        // getTokenEnd widens the range to cover the whole chip, and the delete runs past trailing
        // separators so that no stray space stays behind.
        int end = getTokenEnd(text, start, tokenizer.findTokenEnd(text, start), context);
        text.delete(start, tokenizer.skipSeparators(text, end));
    }

    /**
     * A separator before pos was deleted: the token that ends at pos goes with it.
     */
    void handleDeletion(Editable text, int pos) {
        // A negative position means there is nothing before it to remove.
        if (pos < 0) {
            return;
        }
        int start = tokenizer.findTokenStart(text, pos);
        // pos + 1 also removes the character at pos, clamped to the text length so the delete
        // stays in range at the end of the text.
        text.delete(start, Math.min(pos + 1, text.length()));
    }

    private CharSequence chip(String account) {
        // Inflated with no parent; the TextView is only ever drawn through the ViewSpan.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.recipient_view, null, false);
        view.setText(account);
        SpannableStringBuilder builder = new SpannableStringBuilder(account);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from becoming part of the chip.
        builder.setSpan(new ViewSpan(context, view), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The space is appended after the span is set, so it lies outside the chip and acts as its
        // separator.
        builder.append(' ');
        return builder;
    }
}
