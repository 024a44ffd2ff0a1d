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

/**
 * Turns typed tokens into chip spans when a separator is typed, and handles a separator being
 * deleted.
 */
class RecipientsTextWatcher implements TextWatcher {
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
            Annotation aannotation[] = spans;
            // i and k track the min start and max end of the removed annotations; nothing later
            // reads them.
            int i = 0x7fffffff;
            int k = 0x80000000;
            int l = aannotation.length;
            for(int i1 = 0; i1 < l; i1++) {
                Annotation annotation1 = aannotation[i1];
                i = Math.min(editable.getSpanStart(annotation1), i);
                k = Math.max(editable.getSpanEnd(annotation1), k);
                editable.removeSpan(annotation1);
            }

            spans = null;
        }
        if(deleting) {
            // A negative pendingTokenEnd means the separator was at the start of the text, and the
            // deletion is handled without a char lookup.
            if(pendingTokenEnd < 0 || !editor.isSeparator(editable.charAt(pendingTokenEnd))) {
                editor.handleDeletion(editable, pendingTokenEnd);
            }
        } else if(pendingTokenEnd != -1 && (pendingTokenEnd <= 0 || !editor.isSeparator(editable.charAt(pendingTokenEnd - 1)))) {
            // Replace the finished token with a view span showing it as a chip
            int j = editor.tokenizer.findTokenStart(editable, pendingTokenEnd - 1);
            SpannableStringBuilder stringbuilder = (SpannableStringBuilder)editable.subSequence(j, pendingTokenEnd);
            LayoutInflater layoutinflater = (LayoutInflater)editor.context.getSystemService("layout_inflater");
            TextView textview = (TextView)layoutinflater.inflate(R.layout.recipient_view, null, false);
            textview.setText(stringbuilder.toString());
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the
            // chip.
            stringbuilder.setSpan(new ViewSpan(editor.context, textview), 0, stringbuilder.length(), 33);
            editable.replace(j, pendingTokenEnd, stringbuilder);
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        spans = ((Spanned)charsequence).getSpans(i, i + j, Annotation.class);
        pendingTokenEnd = -1;
        // Deleting counts only when exactly one separator char is removed and nothing is inserted.
        deleting = j == 1 && k == 0 && editor.isSeparator(charsequence.charAt(i));
        if(deleting) {
            pendingTokenEnd = i - 1;
        }
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Only a single inserted separator char marks a token end.
        if(j == 0 && k == 1 && editor.isSeparator(charsequence.charAt(i))) {
            pendingTokenEnd = i;
        }
    }
}
