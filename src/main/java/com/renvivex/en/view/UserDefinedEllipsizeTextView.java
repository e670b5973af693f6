package com.renvivex.en.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for user defined ellipsize string
 */

public class UserDefinedEllipsizeTextView extends TextView {
    private int availableWidth;
    private int ellipsizeStart;
    private int ellipsizeEnd;
    private String fullText;
    private static final String ELLIPSIS = "...";

    public UserDefinedEllipsizeTextView(Context context) {
        super(context);
    }

    public UserDefinedEllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDefinedEllipsizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set ellipsize  text function which will set part of text to be ellipsize
     * @param text the text string
     * @param start the value int from the start position if text
     * @param end the value int from the end position of text
     */
    public void setEllipsizeText(String text, int start, int end) {
        fullText = text;
        ellipsizeStart = start;
        ellipsizeEnd = end;

        // Before the first onSizeChanged the width is unknown, so the text is only stored and then
        // applied on layout.
        if (availableWidth > 0) {
            ellipsizeText(text, start, end);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The available width excludes horizontal padding.
        availableWidth = w - getPaddingLeft() - getPaddingRight();
        if (null != fullText) {
            ellipsizeText(fullText, ellipsizeStart, ellipsizeEnd);
        }
    }

    /**
     * Ellipsize text function which ellipsize the text from start to end
     * @param text the text to be ellipsize
     * @param start the start position of text
     * @param end the end position of text
     */
    private void ellipsizeText(String text, int start, int end) {
        int textWidth = (int) getPaint().measureText(text);
        if (textWidth < availableWidth) {
            setText(text);
            return;
        }

        // Only the range from start to end is shortened, and the text outside it is kept. start
        // and end must satisfy 0 <= start <= end <= length, as required by substring.
        int outsideTextWidth = (int) (textWidth - getPaint().measureText(text.substring(start, end)));
        // Drops one character at a time from the end of the range: "abcdef" with 1 and 4 tries
        // "bcd...", "bc...", "b...", then falls back to "a...ef".
        for (int i = 0; i < end - start; i++) {
            String compareStr = text.substring(start, end - i) + ELLIPSIS;
            if (outsideTextWidth + getPaint().measureText(compareStr) < availableWidth) {
                setText(text.substring(0, start) + compareStr + text.substring(end));
                return;
            }
        }

        setText(text.substring(0, start) + ELLIPSIS + text.substring(end));
    }

    @Override
    public CharSequence getText() {
        // Returns the full text, not the shortened text on screen.
        if (null != fullText) {
            return fullText;
        }

        return super.getText();
    }
}
