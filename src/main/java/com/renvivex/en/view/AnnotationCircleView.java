/*
 * Draws a round colour swatch: a filled dot of a set radius, centred in the padded area, plus an
 * outer ring whose radius is worked out from the view's width. The ring appears only while the
 * view is selected. Checkable state feeds into that selection, so checking, toggling and
 * setSelected all decide whether the ring is drawn. Colour, radius and stroke width come from
 * layout attributes and can be changed later with the setters.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.renvivex.en.R;

/**
 * 自定义View实现的绘制圆点画笔
 */

public class AnnotationCircleView extends View implements Checkable {

    private Paint mInnerCirclePaint;
    /**
     * Shares the dot's colour but strokes only the outline, for the ring shown while selected.
     */
    private Paint mStrokePaint;
    /** -1 until a colour is given, from the attributes or setCircleColor. */
    private int mCircleColorRes = -1;
    /**
     * Set to -1 when the attribute is missing from the layout, and left at 0 when the view is
     * built without attributes.
     */
    private int mInnerCircleRadiusPx;
    private int mStrokeWidth;
    private boolean mSelected;
    /**
     * Kept apart from mSelected, so setChecked can skip redundant calls while setSelected can
     * still be called on its own.
     */
    private boolean mIsChecked;

    public AnnotationCircleView(Context context) {
        this(context, null, 0);
    }

    public AnnotationCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotationCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Drawing is turned on explicitly, so onDraw runs in every case.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnnotationCircleView);
            mInnerCircleRadiusPx = a.getDimensionPixelSize(R.styleable.AnnotationCircleView_acvInnerRadius, -1);
            mStrokeWidth = a.getDimensionPixelSize(R.styleable.AnnotationCircleView_acvStrokeWidth, -1);
            mCircleColorRes = a.getResourceId(R.styleable.AnnotationCircleView_acvCircleColor, -1);
            a.recycle();
        }

        mInnerCirclePaint = new Paint();
        mStrokePaint = new Paint();
        // Without a colour the paints keep their default colour until setCircleColor is called.
        if (mCircleColorRes != -1) {
            mInnerCirclePaint.setColor(getResources().getColor(mCircleColorRes));
            mStrokePaint.setColor(getResources().getColor(mCircleColorRes));
        }
        mInnerCirclePaint.setAntiAlias(true);
        mInnerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Only the local flag is stored and the view is redrawn; View's own selected state is not
     * passed on, since super is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        invalidate();
    }

    public void setInnerCircleRadius(int radiusPx) {
        mInnerCircleRadiusPx = radiusPx;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the view's resources
     * for both paints.
     */
    public void setCircleColor(int colorRes) {
        mCircleColorRes = colorRes;
        mInnerCirclePaint.setColor(getResources().getColor(mCircleColorRes));
        mStrokePaint.setColor(getResources().getColor(mCircleColorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Centre of the area inside the padding. For example, width 100 with left padding 10 and
        // right padding 20 gives x = (100 − 30) / 2 + 10 = 45.
        int innerCircleY = (height - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
        int innerCircleX = (width - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();

        canvas.drawCircle(innerCircleX, innerCircleY, mInnerCircleRadiusPx, mInnerCirclePaint);
        if (mSelected) {
            // The ring radius uses the full width and ignores padding. For example, width 100 and
            // stroke 4 give radius 46.
            canvas.drawCircle(innerCircleX, innerCircleY, width / 2 - mStrokeWidth, mStrokePaint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // setSelected is called only when the state actually changes, so an unchanged value does
        // not redraw.
        if (mIsChecked != checked) {
            mIsChecked = checked;
            setSelected(mIsChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }
}
