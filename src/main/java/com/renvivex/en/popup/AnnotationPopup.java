/*
 * Wraps a GridView in a dropdown popup whose look is set through setters that forward straight to
 * the grid, while the anchor and offsets are kept in fields for later showing. The grid is clipped
 * to a rounded rectangle whose radius is read from a field on every outline pass. show() does
 * nothing until showAt has stored an anchor, and it ignores calls while the popup is visible.
 */
package com.renvivex.en.popup;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * A grid of annotation choices (colours or thicknesses) dropped down from an anchor. It is built
 * once and shown again with show(); showAt() also sets the anchor.
 */
public class AnnotationPopup extends PopupWindow {

    private final GridView grid;
    private View anchor;
    private int xOffset;
    private int yOffset;
    private float cornerRadius;

    public AnnotationPopup(Context context) {
        super(context);
        grid = new GridView(context);
        // Columns keep the width given by setItemSize instead of widening to fill the row.
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setClipToOutline(true);
        grid.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius comes from the field each time, so a new value applies only once the
                // outline is invalidated.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setContentView(grid);
        // A fully transparent drawable, so only the grid's own background and rounded clip are
        // seen.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        grid.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        grid.setOnItemClickListener(listener);
    }

    public void setItemSize(int size) {
        grid.setColumnWidth(size);
    }

    public void setColumns(int columns) {
        grid.setNumColumns(columns);
    }

    public void setBackground(Drawable background) {
        grid.setBackground(background);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        grid.setPadding(left, top, right, bottom);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // Rebuilds the outline so the clip picks up the new radius; without this the old corners
        // stay until the next layout.
        grid.invalidateOutline();
    }

    public void setSpacing(int spacing) {
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
    }

    /**
     * Offsets apply on the next show, not to a popup already on screen.
     */
    public void setXOffset(int offset) {
        xOffset = offset;
    }

    public void setYOffset(int offset) {
        yOffset = offset;
    }

    public void showAt(View anchor) {
        this.anchor = anchor;
        show();
    }

    /**
     * Shows at the last anchor, if there is one and the popup is not showing.
     */
    public void show() {
        if (anchor != null && !isShowing()) {
            showAsDropDown(anchor, xOffset, yOffset);
        }
    }
}
