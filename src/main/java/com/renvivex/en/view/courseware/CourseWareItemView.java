/*
 * Builds one list row in code, with padding, text size and colours taken from resources. Long
 * courseware names stay on one line and are cut with an ellipsis at the end, and setContent only
 * replaces the text.
 */
package com.renvivex.en.view.courseware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * One row of CourseWareListView: the name of a courseware open on the PC.
 */
@SuppressLint("AppCompatCustomView")
public class CourseWareItemView extends TextView {

    public CourseWareItemView(Context context) {
        super(context);
        int horizontal = getResources().getDimensionPixelSize(R.dimen.view_item_padding_horizontal);
        int vertical = getResources().getDimensionPixelSize(R.dimen.view_item_padding_vertical);
        setPadding(horizontal, vertical, horizontal, vertical);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(getResources().getColor(R.color.view_text_dark));
        // COMPLEX_UNIT_PX because getDimension already returns pixels, and the default sp unit
        // would scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.view_item_text_size));
        setBackgroundColor(getResources().getColor(R.color.view_background));
    }

    public void setContent(String content) {
        setText(content);
    }
}
