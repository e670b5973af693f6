/*
 * Adapts two parallel resource arrays into icon-over-name rows. The constructor copies the
 * drawable ids out of the typed array and releases it, so getView works from plain int and String
 * arrays. Rows are reused through a holder kept in the view's tag, so the lookups by id happen
 * only when a row is first inflated.
 */
package com.renvivex.en.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Items of an icon above a name, read from two arrays of the same length and order: a typed
 * array of drawables and a string array.
 */
public class IconTextAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int[] iconIds;
    private String[] names;

    public IconTextAdapter(Context context, int iconArrayRes, int nameArrayRes) {
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        // getCount follows the names' length, so the icon array needs at least as many entries for
        // getView to find an icon at every position.
        names = resources.getStringArray(nameArrayRes);
        TypedArray icons = resources.obtainTypedArray(iconArrayRes);
        iconIds = new int[icons.length()];
        for (int i = 0; i < iconIds.length; i++) {
            // getResourceId yields the default 0 for an entry that holds no resource.
            iconIds[i] = icons.getResourceId(i, 0);
        }
        // The ids are copied out first, because the TypedArray is not used again after recycle.
        icons.recycle();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list attaches it.
            convertView = inflater.inflate(R.layout.item_icon_text, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, set in the branch above when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconView.setImageResource(iconIds[position]);
        holder.nameView.setText(names[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
