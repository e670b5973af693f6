/*
 * Keeps a selected flag set through the AnswerItem interface and redraws from it: setItemSelected
 * stores the flag, then showState swaps the background drawable and the text colour to match.
 */
package com.renvivex.en.view.eclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.controller.selection.AnswerItem;

/**
 * A round answer option (A, B, ...) of AnswerGroupView: white with a grey ring, filled green
 * with white text when selected.
 */
@SuppressLint("AppCompatCustomView")
public class AnswerItemView extends TextView implements AnswerItem {

    private boolean itemSelected;

    public AnswerItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Applies the unselected look at construction, since the flag starts false.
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
            setBackgroundResource(R.drawable.bg_answer_item_selected);
            // The selected text takes the background colour, so it stands out on the filled
            // drawable.
            setTextColor(getResources().getColor(R.color.view_background));
        } else {
            setBackgroundResource(R.drawable.bg_answer_item_normal);
            setTextColor(getResources().getColor(R.color.view_text_dark));
        }
    }
}
