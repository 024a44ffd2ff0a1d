/*
 * TextWatcher that turns recipient text into chips and handles chip deletion for RecipientsEditor.
 * Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for each edit.
 * The first two record pendingTokenEnd, deleting and spans, and afterTextChanged acts on them.
 * Typing one separator after a token wraps that token in a ViewSpan, and deleting one separator
 * hands the text to the editor's handleDeletion.
 */
package com.xiaomi.channel.ui;

import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.xiaomi.channel.common.span.ViewSpan;
import com.xiaomi.channel_mface.R;

class RecipientsTextWatcher implements TextWatcher {
    /**
     * Index that the next afterTextChanged works from, or -1 when the edit needs no token
     * handling.
     */
    private int pendingTokenEnd;
    private boolean deleting;
    final RecipientsEditor editor;
    private Annotation[] spans;

    RecipientsTextWatcher(RecipientsEditor editor) {
        this.editor = editor;
        pendingTokenEnd = -1;
    }

    public void afterTextChanged(Editable editable) {
        if(spans != null) {
            Annotation removedSpans[] = spans;
            // minStart and maxEnd track the span of the removed annotations; nothing later
            // reads them.
            int minStart = Integer.MAX_VALUE;
            int maxEnd = Integer.MIN_VALUE;
            int annotationCount = removedSpans.length;
            for(int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
                Annotation annotation = removedSpans[annotationIndex];
                minStart = Math.min(editable.getSpanStart(annotation), minStart);
                maxEnd = Math.max(editable.getSpanEnd(annotation), maxEnd);
                editable.removeSpan(annotation);
            }

            spans = null;
        }
        if(deleting) {
            // After the deletion, the character that preceded the separator sits at
            // pendingTokenEnd. The editor is asked to delete when that character is not another
            // separator, or when the removed separator was at index 0.
            if(pendingTokenEnd < 0 || !editor.isSeparator(editable.charAt(pendingTokenEnd))) {
                editor.handleDeletion(editable, pendingTokenEnd);
            }
        } else if(pendingTokenEnd != -1 && (pendingTokenEnd <= 0 || !editor.isSeparator(editable.charAt(pendingTokenEnd - 1)))) {
            // Replace the finished token with a view span showing it as a chip
            int tokenStart = editor.tokenizer.findTokenStart(editable, pendingTokenEnd - 1);
            // Example: if ',' is a separator, typing "alice," sets pendingTokenEnd to 5. The
            // character before it is not a separator, and with no chips yet findTokenStart returns
            // 0, so "alice" becomes a chip.
            SpannableStringBuilder stringbuilder = (SpannableStringBuilder)editable.subSequence(tokenStart, pendingTokenEnd);
            LayoutInflater layoutinflater = (LayoutInflater)editor.context.getSystemService("layout_inflater");
            TextView textview = (TextView)layoutinflater.inflate(R.layout.recipient_view, null, false);
            textview.setText(stringbuilder.toString());
            // Flag value 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of
            // the chip stays outside it.
            stringbuilder.setSpan(new ViewSpan(editor.context, textview), 0, stringbuilder.length(), 33);
            // The replace fires this watcher again. That nested pass has nonzero before and after
            // counts, so it resets pendingTokenEnd to -1 and neither deletes nor chips again.
            editable.replace(tokenStart, pendingTokenEnd, stringbuilder);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Annotation spans inside the replaced range are kept so that afterTextChanged can strip
        // them from the edited text.
        spans = ((Spanned)s).getSpans(start, start + count, Annotation.class);
        pendingTokenEnd = -1;
        // Only a single-character deletion of a separator counts; pendingTokenEnd then points at
        // the character before it.
        deleting = count == 1 && after == 0 && editor.isSeparator(s.charAt(start));
        if(deleting) {
            pendingTokenEnd = start - 1;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(before == 0 && count == 1 && editor.isSeparator(s.charAt(start))) {
            pendingTokenEnd = start;
        }
    }
}
