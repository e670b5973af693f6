package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvivex.en.R;

/**
 * Popup window layout that draws an arrow on the top edge of its canvas
 * The attributes is formatted from resources which are read from xml layout attributes
 */

public class PopupWindowLayout extends LinearLayout {
    /**The offset from the right side of the layout*/
    private int arrowOffset;
    /**The width of the arrow which will be drawn on the canvas*/
    private int arrowWidth;
    /**The height of the arrow which will be drawn on the canvas*/
    private int arrowHeight;
    /**The radius of the corner of the layout*/
    private int radius;
    /**The width shader of the shadow to be drawn of the layout cavans*/
    private int shadowWidth;

    private Paint fillPaint;
    private Paint strokePaint;

    private Path arrowPath;
    private RectF bounds;

    public PopupWindowLayout(Context context) {
        this(context, null, 0);
    }

    public PopupWindowLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupWindowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    /**
     * Read the popup layout attribute from xml layout resource
     * @param context the application environment
     * @param attrs the appearance information of the popup layout view
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // LinearLayout skips onDraw by default; the arrow and background are drawn here.
        setWillNotDraw(false);

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopupWindowLayout);
            arrowOffset = typedArray.getDimensionPixelSize(R.styleable.PopupWindowLayout_pwlArrowOffset, 0);
            arrowWidth = typedArray.getDimensionPixelSize(R.styleable.PopupWindowLayout_pwlArrowWidth, 0);
            arrowHeight = typedArray.getDimensionPixelSize(R.styleable.PopupWindowLayout_pwlArrowHeight, 0);
            radius = typedArray.getDimensionPixelSize(R.styleable.PopupWindowLayout_pwlCornerRadius, 0);
            // The stroke is centered on the path and the fill covers its inner half, so the width
            // is doubled to keep the configured width visible outside.
            shadowWidth = 2 * typedArray.getDimensionPixelSize(R.styleable.PopupWindowLayout_pwlShadowWidth, 0);
            typedArray.recycle();
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.GRAY);
        // Each of the ten passes is nearly transparent, so the overlapping narrower strokes build
        // up darkest near the edge and fade outward.
        strokePaint.setAlpha(2);
        strokePaint.setStyle(Paint.Style.STROKE);

        arrowPath = new Path();

        // Top padding grows by arrowHeight so children sit below the arrow.
        setPadding(getPaddingLeft(), getPaddingTop() + arrowHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateArrowPath();
        updateBounds();

        // Draw shadow
        for (int i = 0; i < 10; i++) {
            // Widths step through 0 to 0.9 of shadowWidth in integer math: 20 gives 0, 2, ..., 18.
            strokePaint.setStrokeWidth(shadowWidth * i / 10);
            canvas.drawPath(arrowPath, strokePaint);
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }

        // Fill is drawn last, over the inner half of every shadow stroke.
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
    }

    private void updateArrowPath() {
        if (getWidth() == 0) {
            return;
        }

        arrowPath.reset();

        int width = getWidth();
        // An offset of 0 is replaced by the centered value and kept in the field: width 300 and
        // arrowWidth 20 give offset 140 and pos 140.
        if (arrowOffset == 0) {
            // Without a configured offset the arrow is centered
            arrowOffset = (getWidth() - arrowWidth) / 2;
        }
        int pos = width - arrowOffset - arrowWidth;

        // Triangle with its base on y = arrowHeight and its apex on the top edge.
        arrowPath.moveTo(pos, arrowHeight);
        arrowPath.lineTo(pos + arrowWidth / 2, 0);
        arrowPath.lineTo(pos + arrowWidth, arrowHeight);
        arrowPath.close();
    }

    private void updateBounds() {
        if (null == bounds) {
            bounds = new RectF();
        }
        // The rounded box starts below the arrow, at y = arrowHeight, and follows the view's size.
        bounds.set(0, arrowHeight, getWidth(), getHeight());
    }
}
