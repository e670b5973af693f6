/*
 * Shows a page counter as three centered text views in a row: the current number, a slash and the
 * total number, all sharing one text size and color. The two number views get a fixed width from
 * resources while the slash wraps its content, and setPage only replaces the two numbers.
 */
package com.renvivex.en.view.courseware;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.en.R;

public class PageTextView extends LinearLayout {

    private TextView currentPageView;
    private TextView totalPageView;

    public PageTextView(Context context) {
        this(context, null);
    }

    public PageTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        currentPageView = createTextView();
        currentPageView.setLayoutParams(createParams());
        addView(currentPageView);

        TextView divide = createTextView();
        LinearLayout.LayoutParams params = createParams();
        // Only the slash drops the fixed width, so the numbers keep their slots as the digit count
        // changes.
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        divide.setLayoutParams(params);
        divide.setText("/");
        addView(divide);

        totalPageView = createTextView();
        totalPageView.setLayoutParams(createParams());
        addView(totalPageView);
    }

    public void setPage(int current, int total) {
        // Concatenating with an empty string turns each int into its decimal text, so 3 and 12
        // show as 3/12.
        currentPageView.setText(current + "");
        totalPageView.setText(total + "");
    }

    private LinearLayout.LayoutParams createParams() {
        return new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.course_tool_page_single_number_text_width), LayoutParams.MATCH_PARENT);
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // The size is applied in raw pixels because the dimension is already converted to pixels;
        // passing it as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.course_tool_text_size));
        textView.setTextColor(getResources().getColor(R.color.white_alpha_80));
        return textView;
    }
}
