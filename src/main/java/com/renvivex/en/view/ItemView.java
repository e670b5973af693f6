/*
 * Inflates a fixed row layout into itself and sets up a left icon, left text, right text and
 * divider line from ItemView attributes, with colors from resources as fallbacks. Only the right
 * text view is kept after construction so callers can change it at runtime.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Item view
 */

public class ItemView extends RelativeLayout {
    /**
     * The only child kept in a field, and returned by getRightTextView.
     */
    private TextView rightTextView;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        inflate(context, R.layout.item_view_layout, this);
        TextView leftTextView = findViewById(R.id.tv_left_text);
        rightTextView = findViewById(R.id.tv_right_text);
        ImageView leftIconView = findViewById(R.id.img_left_icon);
        View lineView = findViewById(R.id.view_line);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        leftIconView.setImageDrawable(typedArray.getDrawable(R.styleable.ItemView_ivLeftIcon));
        leftTextView.setText(typedArray.getText(R.styleable.ItemView_ivLeftText));
        rightTextView.setText(typedArray.getText(R.styleable.ItemView_ivRightText));
        leftTextView.setTextColor(typedArray.getColor(R.styleable.ItemView_ivLeftTextColor, getResources().getColor(R.color.black_46)));
        rightTextView.setTextColor(typedArray.getColor(R.styleable.ItemView_ivRightTextColor, getResources().getColor(R.color.black_88)));
        // By default the divider is shown (0) and the left icon is GONE (2) unless the XML sets
        // otherwise.
        lineView.setVisibility(toVisibility(typedArray.getInt(R.styleable.ItemView_ivLineVisibility, 0)));
        leftIconView.setVisibility(toVisibility(typedArray.getInt(R.styleable.ItemView_ivLeftIconVisibility, 2)));

        // Any nonzero ivRightNoDrawable removes all compound drawables from the right text.
        if (typedArray.getInt(R.styleable.ItemView_ivRightNoDrawable, 0) != 0) {
            rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,  null, null);
        }

        typedArray.recycle();
    }

    /**
     * Maps 0 to VISIBLE and 1 to INVISIBLE; any other value, 2 included, gives GONE.
     */
    private int toVisibility(int value) {
        switch (value) {
            case 0:
                return VISIBLE;
            case 1:
                return INVISIBLE;
            default:
                return GONE;
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
