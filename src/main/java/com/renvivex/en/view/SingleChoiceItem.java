/*
 * Passes Checkable calls to the first CheckedTextView among its direct children, found once
 * inflation is done, so the whole row can serve where a Checkable view is expected. Without such a
 * child, setChecked and toggle do nothing and isChecked returns false.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

/**
 * Single choice item which has the checked and not checked display state
 */

public class SingleChoiceItem extends LinearLayout implements Checkable {
    /**
     * Set only in onFinishInflate, so it stays null for a view built in code.
     */
    private CheckedTextView checkedView;

    public SingleChoiceItem(Context context) {
        super(context);
    }

    public SingleChoiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                checkedView = (CheckedTextView) child;
                // Taking clicks and focus from the child lets touches and focus land on the row
                // itself.
                checkedView.setClickable(false);
                checkedView.setFocusable(false);
                checkedView.setFocusableInTouchMode(false);
                break;
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (null != checkedView) {
            checkedView.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        if (null != checkedView) {
            return checkedView.isChecked();
        }

        return false;
    }

    @Override
    public void toggle() {
        if (null != checkedView) {
            // Goes through setChecked so toggling and direct checking share one path.
            setChecked(!isChecked());
        }
    }
}
