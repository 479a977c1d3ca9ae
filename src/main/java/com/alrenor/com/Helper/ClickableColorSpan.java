/*
 * Colours a run of text and, when the run is tapped, passes its text minus the first character to
 * a listener that must be supplied at construction.
 */
package com.alrenor.com.Helper;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

public class ClickableColorSpan extends ClickableSpan{
        private final int color;
        private OnHashTagClickListener listener;
        /**
         * A null listener is rejected here with a RuntimeException, so onClick can call it without
         * a check.
         */
        public ClickableColorSpan(@ColorInt int color, OnHashTagClickListener listener) {
            super();
            this.color = color;
            this.listener =listener;
            if(this.listener==null){
                throw new RuntimeException("click listener is null");
            }
        }

        /**
         * Sets only the colour and does not call super, so ClickableSpan's default link colour and
         * underline are not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        /**
         * The widget must be a TextView whose text is Spanned, or the casts throw; the first
         * character of the span is skipped, so a span over "#java" at 4 to 9 reports "java".
         */
        @Override
        public void onClick(View widget) {
            CharSequence text =((TextView)widget).getText();
            Spanned spanned =(Spanned)text;

            int start =spanned.getSpanStart(this);
            int end = spanned.getSpanEnd(this);
            CharSequence subSequence = text.subSequence(start+1,end);

            listener.onHashTagClicked(subSequence.toString());

        }


        public interface OnHashTagClickListener{
            void onHashTagClicked(String hashTag);
        }
}
