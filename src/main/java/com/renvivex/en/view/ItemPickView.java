/*
 * Builds a horizontal row of text items from an XML string array and marks one as selected with
 * the selected color and a line drawn under it. A click on another item tells the listener at
 * once, then animates the line's center and width from the old item to the new one through
 * percentage callbacks from TransformAnimatorHelper. When the helper reports 1, the text colors
 * swap and the new index is stored. targetIndex is -1 when idle, and onDraw uses it to choose
 * between the moving values and the selected child's own bounds. Each item's id equals its
 * position, so findViewById(index) and getChildAt(index) reach the same item.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.helper.TransformAnimatorHelper;

/**
 * Item Pick View which is used to visually show the item which is selected or not
 * The color of item and pick indicator line is formatted from resources which are read from xml layout attributes
 */

public class ItemPickView extends LinearLayout implements View.OnClickListener, TransformAnimatorHelper.PercentageListener {
    /**
     * Resolved from the color resource id given in XML and applied to the text of unselected
     * items.
     */
    private int normalColor;
    /**
     * Used both for the selected item's text and for the indicator line's paint.
     */
    private int selectedColor;
    /**
     * Serves as both a child position and a view id, because addItems sets each item's id to its
     * index.
     */
    private int selectedIndex;
    private int targetIndex;
    private Paint linePaint;
    /**
     * The stroke width in pixels, also used in onDraw to raise the line by half of itself so the
     * stroke stays inside the view.
     */
    private int lineWidth;
    /**The start center x position of transform animation*/
    private int startCenter;
    /**The end center x position of transform animation*/
    private int endCenter;
    /**The start width of transform animation*/
    private int startWidth;
    /**The end width of transform animation*/
    private int endWidth;
    /**
     * Written by onPercentageChanged and read by onDraw only while targetIndex is 0 or more.
     */
    private int indicatorCenter;
    private int indicatorWidth;
    private TransformAnimatorHelper animatorHelper;
    /**
     * The notified item changed listener is registered in this view
     */
    private PickChangedListener pickChangedListener;

    public ItemPickView(Context context) {
        this(context, null, 0);
    }

    public ItemPickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A LinearLayout skips its own onDraw by default, so without this the indicator line would
        // never be drawn.
        setWillNotDraw(false);

        // Must run before the findViewById below, because the item views are added here.
        readAttributes(context, attrs);

        setClipChildren(false);
        setClipToPadding(false);

        animatorHelper = new TransformAnimatorHelper(200);
        animatorHelper.setPercentageListener(this);

        // -1 means no transition is running, so onDraw draws under the selected child.
        targetIndex = -1;

        // Without attributes there are no items to mark.
        TextView textView = findViewById(selectedIndex);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }

    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemPickView);
            // A missing color attribute gives resource id 0, which getColor cannot resolve, so
            // both colors must be set in XML.
            normalColor = context.getResources().getColor(typedArray.getResourceId(R.styleable.ItemPickView_ipvNormalColor, 0));
            selectedColor = context.getResources().getColor(typedArray.getResourceId(R.styleable.ItemPickView_ipvSelectedColor, 0));
            // Defaults to 0 and must be a valid position, since onDraw and onClick look up the
            // child by this value.
            selectedIndex = typedArray.getInt(R.styleable.ItemPickView_ipvSelectedIndex, 0);
            // normalColor must already be read here, because createItemView gives each new item
            // that color.
            addItems(context.getResources().getStringArray(typedArray.getResourceId(R.styleable.ItemPickView_ipvItems, 0)),
                    typedArray.getDimensionPixelOffset(R.styleable.ItemPickView_ipvTextSize, 0),
                    typedArray.getDimensionPixelSize(R.styleable.ItemPickView_ipvItemMargin, 0));
            lineWidth = typedArray.getDimensionPixelSize(R.styleable.ItemPickView_ipvLineWidth, 0);
            initPaint(lineWidth);
            typedArray.recycle();
        }
    }

    private void addItems(String[] texts, int textSize, int margin) {
        for (int i = 0; i < texts.length; i++) {
            TextView textView = createItemView(getContext(), texts[i], textSize);
            textView.setId(i);
            // Only gaps between items get the margin, e.g. three items with an 8px margin get left
            // margins 0, 8 and 8.
            textView.setLayoutParams(createLayoutParams(i == 0 ? 0 : margin));
            addView(textView);
        }
    }

    private TextView createItemView(Context context, String text, int textSize) {
        TextView itemView = new TextView(context);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(text);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        itemView.setTextColor(normalColor);
        itemView.setOnClickListener(this);

        return itemView;
    }

    private LayoutParams createLayoutParams(int margin) {
        // MATCH_PARENT height lets each item fill the row's height, so the line at the bottom sits
        // directly under the items.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = margin;
        return layoutParams;
    }

    private void initPaint(int lineWidth) {
        linePaint = new Paint();
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(lineWidth);
        // The round cap extends the line by half the stroke width past each end.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getSelection() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, with a height of 48 and a lineWidth of 4, y is 46, so the stroke covers 44
        // to 48.
        int y = getHeight() - lineWidth / 2;
        if (getChildCount() == 0) {
            return;
        }
        if (targetIndex >= 0) {
            int x = indicatorCenter - indicatorWidth / 2;
            canvas.drawLine(x, y, x + indicatorWidth, y, linePaint);
        } else {
            // getX gives the child's left edge inside this layout, margin included, so the line
            // spans exactly the item's width.
            int width = getChildAt(selectedIndex).getWidth();
            int x = (int) getChildAt(selectedIndex).getX();
            canvas.drawLine(x, y, x + width, y, linePaint);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the current item neither notify the listener nor start an animation.
        if (v.getId() == selectedIndex) {
            // The current selected item is clicked; the indicator stays under it
            return;
        }
        targetIndex = v.getId();

        if (null != pickChangedListener) {
            pickChangedListener.onItemPicked(targetIndex);
        }

        startWidth = findViewById(selectedIndex).getWidth();
        endWidth = findViewById(targetIndex).getWidth();
        // The center is the left edge plus half the width, e.g. an item at x 0 with width 40 gives
        // 20, and one at x 60 with width 80 gives 100.
        startCenter = (int) (findViewById(selectedIndex).getX() + startWidth / 2);
        endCenter = (int) (findViewById(targetIndex).getX() + endWidth / 2);

        animatorHelper.startTransform();
    }

    @Override
    public void onPercentageChanged(float percentage) {
        // At 1 no interpolation is needed, because clearing targetIndex makes onDraw measure the
        // new selected child directly.
        if (percentage == 1) {
            // Transform animation is finished
            TextView textView = findViewById(selectedIndex);
            textView.setTextColor(normalColor);

            textView = findViewById(targetIndex);
            textView.setTextColor(selectedColor);

            selectedIndex = targetIndex;
            targetIndex = -1;
        } else {
            // With the values above, a percentage of 0.5 gives a center of 20 + 80 × 0.5 = 60 and
            // a width of 40 + 40 × 0.5 = 60.
            indicatorCenter = (int) (startCenter + (((endCenter - startCenter)) * percentage));
            indicatorWidth = (int) (startWidth + ((endWidth - startWidth)) * percentage);
        }

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Disabled items no longer deliver clicks to onClick, so the selection cannot change.
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Set item pick changed listener, which will be notified when item is changed
     * @param listener listener
     */
    public void setPickChangedListener(PickChangedListener listener) {
        pickChangedListener = listener;
    }

    /**
     * Item pick changed listener interface definition
     */
    public interface PickChangedListener {
        /**
         * Notify the changed index of new selected item
         * @param index the changed index item which is selected
         */
        void onItemPicked(int index);
    }
}
