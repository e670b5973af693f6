package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * TextView drawing shadow on the canvas which is drawn from a drawable
 */

public class ShadowButton extends TextView {
    /**The shadow image which will be drawn on the text view canvas*/
    private Drawable shadowDrawable;
    /**The border width of the shadow which should be drawn*/
    private int shadowSize;

    public ShadowButton(Context context) {
        this(context, null, 0);
    }

    public ShadowButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    /**
     * Read Attributes from the layout Xml resource
     * @param context the layout context
     * @param attrs the attr set to be formatted
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton);
            shadowDrawable = typedArray.getDrawable(R.styleable.ShadowButton_sbShadow);
            shadowSize = typedArray.getDimensionPixelSize(R.styleable.ShadowButton_sbShadowSize, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text sits on top. The bounds grow by shadowSize on each
        // side: 100 by 40 with 6 spans -6 to 106 and -6 to 46.
        if (null != shadowDrawable) {
            // Bounds are set on every draw so the shadow follows size changes; the part outside
            // the view shows only if the parent does not clip children.
            shadowDrawable.setBounds(-shadowSize, -shadowSize, getWidth() + shadowSize, getHeight() + shadowSize);
            shadowDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }
}
