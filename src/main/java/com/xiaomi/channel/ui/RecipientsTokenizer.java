/*
 * Tokenizer for the recipient field that treats ViewSpan chips as token boundaries and the
 * editor's separator characters as delimiters. findTokenStart and findTokenEnd both go through
 * findTokenBound, which builds a sorted list of chip starts and post-separator chip ends and
 * locates the cursor among them. indexOfToken and getTokens walk the live text of textView and
 * delegate token text and extent to RecipientsEditor. terminateToken appends a space to a
 * completed token while keeping its spans.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.xiaomi.channel.common.span.ViewSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RecipientsTokenizer implements MultiAutoCompleteTextView.Tokenizer
{

    RecipientsTokenizer(RecipientsEditor re, Context context, MultiAutoCompleteTextView mactv)
    {
        editor = re;
        textView = mactv;
        this.context = context;
    }


    /**
     * Returns the first index at or after i that is not a separator, or the text length if only
     * separators remain.
     */
    final int skipSeparators(CharSequence charsequence, int i)
    {
        for(; i < charsequence.length() && editor.isSeparator(charsequence.charAt(i)); i++);
        return i;
    }

    // Finds the token boundary from the sorted start/end positions of the view spans
    private int findTokenBound(CharSequence charsequence, int ori_i, boolean forward) {
        // forward=true serves findTokenStart and returns a start; forward=false serves
        // findTokenEnd and returns an end. With no chips, the start is 0 and the end is the text
        // length.
        Spanned spanned = (Spanned)charsequence;
        ViewSpan spans[] = (ViewSpan[])spanned.getSpans(0, charsequence.length(), ViewSpan.class);
        if(spans.length == 0) {
            if(forward) {
                return 0;
            } else {
                return charsequence.length();
            }
        }
        ArrayList arraylist = new ArrayList();
        ViewSpan chipSpans[] = spans;
        int spanCount = chipSpans.length;
        for(int spanIndex = 0; spanIndex < spanCount; spanIndex++) {
            ViewSpan viewspan = chipSpans[spanIndex];
            arraylist.add(Integer.valueOf(spanned.getSpanStart(viewspan)));
            // Each chip contributes its start and its end moved past any following separators, so
            // the separators after a chip count as part of it.
            arraylist.add(Integer.valueOf(skipSeparators(charsequence, spanned.getSpanEnd(viewspan))));
        }

        // Example: chips on [0,2) and [4,6), each followed by two separators, give bounds 0, 4, 4,
        // 8. findTokenStart at 9 returns 8 and at 5 returns 4, while findTokenEnd at 9 returns 9.
        Collections.sort(arraylist);
        int firstBound = ((Integer)arraylist.get(0)).intValue();
        int lastBound = ((Integer)arraylist.get(arraylist.size() - 1)).intValue();
        if(forward) {
            if(ori_i < firstBound) {
                return 0;
            }
            if(ori_i >= lastBound) {
                return lastBound;
            }
        }
        else {
            if(ori_i < firstBound) {
                return firstBound;
            }
            if(ori_i >= lastBound) {
                return ori_i;
            }
        }
        // The cursor lies inside the sorted range here, so some adjacent pair brackets it. A start
        // takes the lower value and an end the upper value; a duplicate value forms an empty pair
        // that never matches.
        for(int boundIndex = 0; boundIndex < arraylist.size() - 1; boundIndex++) {
            if(ori_i >= ((Integer)arraylist.get(boundIndex)).intValue() && ori_i < ((Integer)arraylist.get(boundIndex + 1)).intValue()) {
                if(forward) {
                    return ((Integer)arraylist.get(boundIndex)).intValue();
                }
                return ((Integer)arraylist.get(boundIndex + 1)).intValue();
            }
        }

        return 0;
    }

    /**
     * Walks the text in separator-delimited runs and returns the start index of the first token
     * equal to s. If none matches, the loop exits with col past the text, so the result exceeds
     * the text length.
     */
    public int indexOfToken(String s) {
        Spanned spanned = (Spanned)textView.getText();
        int length = spanned.length();
        // col marks the start of the current run, and row scans forward to its end, which is a
        // separator or the text length.
        int col = 0;
        int row = 0;
        while(row < length + 1) {
            if(row != length && !editor.isSeparator(spanned.charAt(row))) {
                row++;
                continue;
            }
            if(row > col) {
                String token = RecipientsEditor.getTokenAt(spanned, col, row, context);
                if(token.equals(s))
                    return col;
                // getTokenEnd may reach past row when a token covers separators, but col is never
                // left before row.
                col = RecipientsEditor.getTokenEnd(spanned, col, row, context);
                if(col <= row) {
                    col = row;
                }
            } else {
                col = row;
            }
            // Steps past the character at col and any separators that follow, so the next run
            // starts on a non-separator or at the end.
            for(col++; col < length && editor.isSeparator(spanned.charAt(col)); col++);
            row = col;
        }
        return col;
    }

    /**
     * Same walk as indexOfToken, collecting each token in text order; null or empty tokens are
     * dropped.
     */
    public List<String> getTokens() {
        Spanned spanned = (Spanned)textView.getText();
        int length = spanned.length();
        List<String> arraylist = new ArrayList<String>();
        int col = 0;
        int row = 0;
        while(row < length + 1) {
            if(row != length && !editor.isSeparator(spanned.charAt(row))) {
                row++;
                continue;
            }
            if(row > col) {
                String token = RecipientsEditor.getTokenAt(spanned, col, row, context);
                if(!TextUtils.isEmpty(token)) {
                    arraylist.add(token);
                }
                col = RecipientsEditor.getTokenEnd(spanned, col, row, context);
                if(col <= row) {
                    col = row;
                }
            } else {
                col = row;
            }
            for(col++; col < length && editor.isSeparator(spanned.charAt(col)); col++);
            row = col;
        }
        return arraylist;
    }


    public int findTokenEnd(CharSequence text, int cursor)
    {
        return findTokenBound(text, cursor, false);
    }

    public int findTokenStart(CharSequence text, int cursor)
    {
        return findTokenBound(text, cursor, true);
    }

    /**
     * Returns the text with one space appended, for example "bob" becomes "bob ". For Spanned
     * input, the spans are copied onto the new SpannableString so that existing chips survive.
     */
    public CharSequence terminateToken(CharSequence charsequence)
    {
        int i;
        for(i = charsequence.length(); i > 0 && editor.isSeparator(charsequence.charAt(i - 1)); i--);
        if(i > 0 && editor.isSeparator(charsequence.charAt(i - 1)))
        {
            return charsequence;
        }
        if(charsequence instanceof Spanned)
        {
            SpannableString spannablestring = new SpannableString(charsequence + Character.toString(' '));
            TextUtils.copySpansFrom((Spanned)charsequence, 0, charsequence.length(), Object.class, spannablestring, 0);
            return spannablestring;
        } else
        {
            return charsequence + Character.toString(' ');
        }
    }

    final RecipientsEditor editor;
    private final MultiAutoCompleteTextView textView;
    private final Context context;
}
