/*
 * Wraps a GridView in a dialog pinned to the bottom of the screen at full width. The title,
 * adapter, click listener, spacing, column width and column count are each passed straight to the
 * title view or the grid, so they can be set in any order after construction.
 */
package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * 底部列表框：a title above a grid of items, shown at the bottom of the screen.
 */
public class ListDialog extends Dialog {

    private TextView titleView;
    private GridView gridView;

    public ListDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_list);
        titleView = (TextView) findViewById(R.id.dialog_title);
        gridView = (GridView) findViewById(R.id.dialog_grid_view);
        // The window is sized after setContentView, so the dialog spans the screen width and grows
        // only as tall as its content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Overrides Dialog.setTitle to fill this layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * Space between neighbouring items, across and down.
     */
    public void setItemPadding(int padding) {
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
    }

    public void setItemWidth(int width) {
        gridView.setColumnWidth(width);
    }

    public void setColumnCount(int count) {
        gridView.setNumColumns(count);
    }
}
