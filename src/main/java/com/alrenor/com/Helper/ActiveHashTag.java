/*
 * Keeps hashtag styling in step with a TextView's text. attachTo registers this watcher and sets
 * the text again so that afterTextChanged runs on the current content, and every later edit runs
 * it again. Each run first strips all foreground-colour and clickable-colour spans, then rescans
 * for '#' followed by at least one letter, digit or extra char, and lays one span over each match.
 * The listener given at creation decides between plain colour spans and clickable ones. A
 * LinkMovementMethod is installed only when there is a listener, because clickable spans need it
 * to receive taps.
 */
package com.alrenor.com.Helper;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours each #word (letters, digits and the extra chars) of a TextView, again whenever its text
 * changes. With a listener the tags are ClickableColorSpans that report the tag without its '#';
 * with a null listener they are only coloured.
 */
public class ActiveHashTag implements TextWatcher {
    private final int color;
    private final OnHashTagClickListener listener;
    private final String extraChars;

    private ActiveHashTag(int color, OnHashTagClickListener listener, char[] extraChars) {
        this.color = color;
        this.listener = listener;
        // Kept as a String so that afterTextChanged can test membership with indexOf. An empty
        // array means only letters and digits continue a tag.
        this.extraChars = new String(extraChars);
    }

    public interface OnHashTagClickListener extends ClickableColorSpan.OnHashTagClickListener {
    }

    public static class Factory {
        public static ActiveHashTag create(int color, OnHashTagClickListener listener, char[] extraChars) {
            return new ActiveHashTag(color, listener, extraChars);
        }
    }

    public void attachTo(TextView textView) {
        textView.addTextChangedListener(this);
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Setting the text again runs afterTextChanged on it as an Editable.
        textView.setText(textView.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing first means a run never stacks spans on old ones, and a tag broken by an edit
        // loses its colour. Any other ForegroundColorSpan in the text is removed as well.
        for (CharacterStyle span : s.getSpans(0, s.length(), CharacterStyle.class)) {
            if (span instanceof ForegroundColorSpan || span instanceof ClickableColorSpan) {
                s.removeSpan(span);
            }
        }
        // Each search resumes one past the previous '#'. For "##tag" the first candidate ends at
        // once and is skipped, and the second covers "#tag".
        for (int start = s.toString().indexOf('#'); start >= 0; start = s.toString().indexOf('#', start + 1)) {
            int end = start + 1;
            // Stops at the first char that is neither a letter or digit nor in extraChars. With
            // extraChars "_", "#a_b c" stops at the space, so end = 4.
            while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || extraChars.indexOf(s.charAt(end)) >= 0)) {
                end++;
            }
            // A lone '#' (end == start + 1) gets no span.
            if (end > start + 1) {
                // With EXCLUSIVE_EXCLUSIVE, text typed at either edge is not absorbed by the old
                // span; the rescan that follows decides again.
                s.setSpan(listener == null ? new ForegroundColorSpan(color) : new ClickableColorSpan(color, listener),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
