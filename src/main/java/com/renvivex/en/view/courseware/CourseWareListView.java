/*
 * Builds a vertical list of courseware rows from CourseWareData: one CourseWareItemView per entry,
 * a one-pixel divider between rows and a gray spacer view at the end. setData rebuilds the whole
 * list, and updateItem then edits it in place, so the child order item, divider, item, ..., item,
 * spacer must hold, with row i at child index 2i. Each row's id is its position, and onClick
 * reports that id to the ItemClickListener. setData must run before updateItem or getDataSize,
 * since items starts null.
 */
package com.renvivex.en.view.courseware;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvivex.en.R;
import com.renvivex.en.model.command.CourseWareListMessage;

import java.util.LinkedList;
import java.util.List;

public class CourseWareListView extends LinearLayout implements View.OnClickListener {

    /**
     * Backs the rows. It holds the very list passed to setData, and updateItem then adds to it and
     * removes from it.
     */
    private List<CourseWareListMessage.CourseWareData> items;

    public CourseWareListView(Context context) {
        this(context, null);
    }

    public CourseWareListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseWareListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }


    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Null is treated as an empty list, which leaves no children at all, not even the spacer. For
     * three entries the children become item0, divider, item1, divider, item2, spacer.
     */
    public void setData(List<CourseWareListMessage.CourseWareData> data) {
        removeAllViews();
        if (data == null) {
            data = new LinkedList<>();
        }
        items = data;
        if (data.isEmpty()) {
            return;
        }
        int count = data.size();
        // Stops one short so no divider follows the last row; the last row is added after the
        // loop, together with the spacer.
        for (int i = 0; i < count - 1; i++) {
            CourseWareItemView item = createItemView(i, data.get(i).getName());
            addView(item);
            addView(createDivider());
        }
        CourseWareItemView item = createItemView(count - 1, data.get(count - 1).getName());
        addView(item);
        View view = new View(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.course_ware_list_margin_bottom)));
        view.setBackgroundColor(getResources().getColor(R.color.gray_f4));
        addView(view);
    }


    public void updateItem(CourseWareListMessage.CourseWareData item, int pos) {
        // A state of zero or more updates or appends the item; a negative state removes the row at
        // pos.
        if (item.getState() >= 0) {
            if (items.size() > pos) {//update old item
                CourseWareItemView oldItem = ((CourseWareItemView)this.findViewById(pos));
                if(oldItem == null) {
                    return;
                }
                oldItem.setContent(item.getName());
                // Keeps the stored entry object and hands the new item to its clone method instead
                // of replacing the reference in the list.
                items.get(pos).clone(item);
            } else if (items.isEmpty()) {
                // An empty list has no spacer yet, so the first item is laid out as setData does.
                items.add(item);
                setData(items);
            } else {                //add new item
                // Both inserts go just before the spacer: first a divider after the current last
                // row, then the new row, whose id is the old list size.
                addView(createDivider(), getChildCount() - 1);
                addView(createItemView(items.size(), item.getName()), getChildCount() - 1);
                items.add(item);
            }
        } else {                    //remove item
            if (pos == 0) {
                removeViewAt(0);
                removeViewAt(0);
            } else {
                // Removes the divider before the row along with the row. For pos 2 the index is 3:
                // the first call drops the divider there, and the row, now shifted to 3, goes with
                // the second call. Row 0 instead takes the divider after it.
                final int index = pos * 2 - 1;
                removeViewAt(index);
                removeViewAt(index);
            }
            items.remove(pos);
            // The rows after it move up one, and their ids, which onClick reports, follow.
            for (int i = pos; i < items.size(); i++) {
                getChildAt(i * 2).setId(i);
            }
        }
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v.getId());
        }
    }

    private CourseWareItemView createItemView(int pos, String content) {
        CourseWareItemView result = new CourseWareItemView(getContext());
        result.setId(pos);
        result.setContent(content);
        result.setOnClickListener(this);
        return result;
    }

    private View createDivider() {
        View result = new View(getContext());
        result.setBackgroundResource(R.drawable.divider_item_course_ware);
        result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return result;
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
