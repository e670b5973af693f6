/*
 * Lays out two text views in one horizontal row: the number view takes the spare width through
 * weight 1, and the answer view wraps its text at the right end. The selected flag from AnswerItem
 * drives the row background and one text colour shared by both children. showState applies that
 * look whenever the flag changes.
 */
package com.renvivex.en.view.eclass;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.controller.selection.AnswerItem;

/**
 * A row of QuestionListView: the question number on the left and the recorded answer on the
 * right. The current question has a light green background and green text.
 */
public class QuestionItemView extends LinearLayout implements AnswerItem {

    private TextView numberView;
    private TextView answerView;
    private boolean itemSelected;

    public QuestionItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.view_question_item_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.view_item_padding_horizontal);
        setPadding(padding, 0, padding, 0);

        numberView = createTextView(context);
        // Width 0 with weight 1 gives the number view all the width the answer view does not take.
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        answerView = createTextView(context);
        answerView.setGravity(Gravity.END);
        addView(answerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // showState sets colours on both child views, so it can only run after they are created;
        // calling it earlier would dereference null fields.
        showState();
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.view_item_text_size));
        return textView;
    }

    /**
     * @param number the 1-based question number
     */
    public void setQuestionNumber(int number) {
        // The number is formatted into view_question_number.
        numberView.setText(getContext().getString(R.string.view_question_number, number));
    }

    /**
     * @param answer the encoded answer, or null when the question has none yet
     */
    public void setAnswer(String answer) {
        // With null, TextView shows empty text, so a question without an answer leaves the right
        // side blank.
        answerView.setText(answer);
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
        int textColor;
        if (itemSelected) {
            setBackgroundColor(getResources().getColor(R.color.view_accent_light));
            textColor = getResources().getColor(R.color.view_accent);
        } else {
            setBackgroundColor(getResources().getColor(R.color.view_background));
            textColor = getResources().getColor(R.color.view_text_dark);
        }
        // Both children get the same colour, so number and answer always match the row state.
        numberView.setTextColor(textColor);
        answerView.setTextColor(textColor);
    }
}
