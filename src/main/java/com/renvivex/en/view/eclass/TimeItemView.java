/*
 * Shows one time row whose look depends only on the selected flag: setItemSelected stores the
 * flag, and showState switches the text colour and the typeface. The background is left to the
 * list.
 */
package com.renvivex.en.view.eclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.controller.selection.AnswerItem;

/**
 * A row of TimeListView. The list gives it its background, so the selected row shows in bold
 * green text.
 */
@SuppressLint("AppCompatCustomView")
public class TimeItemView extends TextView implements AnswerItem {

    private boolean itemSelected;

    public TimeItemView(Context context) {
        super(context);
        // Sets the unselected colour and the plain typeface from the start, before setItemSelected
        // is ever called.
        showState();
    }

    @Override
    public void setItemSelected(boolean selected) {
        itemSelected = selected;
        showState();
    }

    @Override
    public boolean isItemSelected() {
        return itemSelected;
    }

    private void showState() {
        if (itemSelected) {
            setTextColor(getResources().getColor(R.color.view_accent));
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTextColor(getResources().getColor(R.color.view_text_dark));
            setTypeface(Typeface.DEFAULT);
        }
    }
}
