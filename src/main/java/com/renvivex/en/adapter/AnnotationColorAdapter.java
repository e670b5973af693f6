package com.renvivex.en.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.renvivex.en.R;
import com.renvivex.en.view.AnnotationCircleView;

import java.util.List;

/**
 * Circles for the annotation colour and thickness popups; the selected one is ringed.
 */
public class AnnotationColorAdapter extends BaseAdapter {

    private final Context context;
    private final List<AnnotationItem> items;

    public AnnotationColorAdapter(Context context, List<AnnotationItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<AnnotationItem> getItems() {
        return items;
    }

    /**
     * Draws every circle in the colour resource colorRes.
     */
    public void setSelectedColor(int colorRes) {
        for (AnnotationItem item : items) {
            item.color = colorRes;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnotationCircleView view = (AnnotationCircleView) convertView;
        if (view == null) {
            view = (AnnotationCircleView) LayoutInflater.from(context)
                    .inflate(R.layout.item_annotation_circle, parent, false);
            // Square cells as wide as the grid's columns.
            int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth()
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        AnnotationItem item = items.get(position);
        view.setCircleColor(item.color);
        view.setInnerCircleRadius(item.size);
        view.setChecked(item.selected);
        return view;
    }

    /**
     * A circle: a colour resource id, a radius in pixels and whether it is the chosen one.
     */
    public static class AnnotationItem {
        public int color;
        public int size;
        public boolean selected;
    }
}
