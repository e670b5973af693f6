/*
 * Gives a TextView's compound drawables from the layout one fixed width and height, read from the
 * dtvDrawableWidth and dtvDrawableHeight attributes. Resizing happens once, in the constructor,
 * and only when both sizes are set. Drawables set later keep their own bounds.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * 为TextView的drawable设置固定的宽高。
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        this(context, null, 0);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawableBounds(context, attrs);
    }

    private void initDrawableBounds(Context context, @Nullable AttributeSet attrs) {
        // A view created in code has no attributes, so its drawables keep the bounds the TextView
        // gave them.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
            // -1 marks a missing attribute.
            int drawableWidth = ta.getDimensionPixelSize(R.styleable.DrawableTextView_dtvDrawableWidth, -1);
            int drawableHeight = ta.getDimensionPixelSize(R.styleable.DrawableTextView_dtvDrawableHeight, -1);
            ta.recycle();

            // Returned in the order left, top, right and bottom, with null for each empty side.
            Drawable[] drawables = getCompoundDrawables();
            if (drawables.length < 4) {
                return;
            }

            for (Drawable drawable : drawables) {
                // Both sizes must be present. For example, 24dp by 24dp at density 2 gives bounds
                // (0, 0, 48, 48) for every side.
                if (drawable != null && drawableWidth != -1 && drawableHeight != -1) {
                    drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                }
            }
            // setCompoundDrawables keeps the bounds set above, whereas the WithIntrinsicBounds
            // variant would reset them.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
