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
        // Inflates into this view; the four ids below must exist in item_view_layout.
        inflate(context, R.layout.item_view_layout, this);
        TextView leftTextView = findViewById(R.id.tv_left_text);
        rightTextView = findViewById(R.id.tv_right_text);
        ImageView leftIconView = findViewById(R.id.img_left_icon);
        View lineView = findViewById(R.id.view_line);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        // Numeric indexes are positions in the ItemView styleable array.
        leftIconView.setImageDrawable(typedArray.getDrawable(0));
        leftTextView.setText(typedArray.getText(2));
        rightTextView.setText(typedArray.getText(6));
        leftTextView.setTextColor(typedArray.getColor(3, getResources().getColor(R.color.black_46)));
        rightTextView.setTextColor(typedArray.getColor(7, getResources().getColor(R.color.black_88)));
        // Defaults: the line is VISIBLE (0) and the left icon is GONE (2).
        lineView.setVisibility(toVisibility(typedArray.getInt(4, 0)));
        leftIconView.setVisibility(toVisibility(typedArray.getInt(1, 2)));

        // Any nonzero value at index 5 removes all compound drawables from the right text.
        if (typedArray.getInt(5, 0) != 0) {
            rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,  null, null);
        }

        typedArray.recycle();
    }

    /**
     * 0 maps to VISIBLE, 1 to INVISIBLE, and anything else to GONE.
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
