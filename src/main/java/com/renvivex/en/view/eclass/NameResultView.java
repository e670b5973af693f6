/*
 * Shows a set of name strings in a grid, cutting any name over four characters to its first four
 * plus "...". Text sizes, paddings and text color are read once from XML attributes when the view
 * is built. setData then picks a column count and text size from how many names there are and
 * installs a fresh adapter. The adapter's cells are centered, single-line TextViews that read
 * straight from the names array.
 */
package com.renvivex.en.view.eclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Description:名字结果展示
 */
public class NameResultView extends GridView {

    /**
     * Names longer than this are cut, e.g. "Alexander" (9 chars) becomes "Alex..." (4 chars plus
     * the ellipsis).
     */
    private static final int MAX_CHARS = 4;
    private static final String ELLIPSIS = "...";
    /**
     * Pixel sizes from the nrv* attributes; setData copies one of them into textSize depending on
     * the name count.
     */
    private int largeTextSize;
    private int smallTextSize;
    private int mediumTextSize;

    private int largePadding;
    private int mediumPadding;
    private int smallPadding;

    private int textColor;

    public NameResultView(Context context) {
        this(context, null, 0);
    }

    public NameResultView(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameResultView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * With null attrs, as when built from code, every size, padding and the color stay 0, so cells
     * get 0px text and 0 height.
     */
    private void loadAttributes(Context context,
                                AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray
                    = context.obtainStyledAttributes(attrs,
                                                     R.styleable.NameResultView);
            // Each size falls back to 0 when the attribute is not set.
            largeTextSize
                    = typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvLargeTextSize, 0);
            mediumTextSize
                    = typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvMediumTextSize, 0);
            smallTextSize
                    = typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvSmallTextSize, 0);
            largePadding
                    = typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvLargePadding, 0);
            mediumPadding
                    =
                    typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvMediumPadding, 0);
            smallPadding
                    = typedArray.getDimensionPixelSize(R.styleable.NameResultView_nrvSmallPadding, 0);
            textColor = typedArray.getColor(R.styleable.NameResultView_nrvTextColor, 0);
            // Must come after every read, since a recycled TypedArray can no longer be used.
            typedArray.recycle();
        }

    }

    private String[] names;

    private int textSize;
    private int spacing;


    /**
     * 设置数据
     *
     * @param strings 数据
     */
    public void setData(String[] strings) {

        // The array is kept by reference and shortened in place, so the caller's own entries are
        // changed; a null array or null element throws NullPointerException.
        names = strings;

        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > MAX_CHARS) {
                names[i]
                        = names[i].substring(0, MAX_CHARS) + ELLIPSIS;
            }
        }

        // Tiers: 5 or more names give two columns with the large size, 3 to 4 give one column with
        // the medium size, 0 to 2 give one column with the small size; e.g. 6 names fill 2 columns
        // of 3 rows.
        if (names.length > 4) {
            setNumColumns(2);
            textSize = largeTextSize;
            spacing = largePadding;
        } else if (names.length > 2) {
            setNumColumns(1);
            textSize = mediumTextSize;
            spacing = mediumPadding;
        } else {
            setNumColumns(1);
            textSize = smallTextSize;
            spacing = smallPadding;
        }

        // A new adapter on each call makes the grid reload from the new names.
        setAdapter(new NameResultAdapter());

    }

    private class NameResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return names.length;
        }

        @Override
        public Object getItem(int position) {

            return names[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup viewGroup) {
            // Style is set only when a cell is created, using textSize at that moment; a reused
            // cell just gets new text.
            TextView textView = (TextView) convertView;

            if (textView == null) {

                textView = new TextView(getContext());
                textView.setTextColor(textColor);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                // Row height is the text size times 4/3 in integer math, e.g. 30px text gives a
                // 40px row.
                textView.setHeight(textSize * 4 / 3);
                textView.setIncludeFontPadding(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }

            textView.setText(names[position]);

            return textView;
        }
    }
}
