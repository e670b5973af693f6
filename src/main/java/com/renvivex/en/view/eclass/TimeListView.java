/*
 * A list of text choices shown as TimeItemView rows, with selection kept in a
 * DefaultSelectionTracker. It registers itself as its own item-click listener and holds any
 * listener set from outside separately. Each click first toggles the row and passes it to the
 * tracker, then forwards the click. setData sets the item count and a new adapter, and
 * setSelectedItem marks one position in the tracker and scrolls to it.
 */
package com.renvivex.en.view.eclass;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvivex.en.R;
import com.renvivex.en.controller.selection.AnswerItem;
import com.renvivex.en.controller.selection.AnswerStore;
import com.renvivex.en.controller.selection.DefaultSelectionTracker;

import java.util.ArrayList;
import java.util.List;

public class TimeListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Listener set from outside; it is called after the internal handling.
     */
    private OnItemClickListener userClickListener;

    private AnswerStore selection;

    public TimeListView(Context context) {
        this(context, null);
    }

    public TimeListView(Context context,
                        AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeListView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setOverScrollMode(OVER_SCROLL_NEVER);
        selection = new DefaultSelectionTracker();

        // Goes to super because the override below only stores the listener.
        super.setOnItemClickListener(this);

    }

    /**
     * 设置当前选中
     *
     * @param position 位置
     */
    public void setSelectedItem(final int position) {
        // Replaces the tracker's selection with just this position.
        List<Integer> selected = new ArrayList<>();
        selected.add(position);
        selection.setSelectedPositions(selected);
        // Posted so the scroll runs after pending layout, e.g. right after setData.
        post(new Runnable() {
            @Override
            public void run() {

                setSelection(position);
            }
        });
    }

    /**
     * 为item设置数据
     *
     * @param dataList 需要加载的数据
     */
    public void setData(String[] dataList) {

        selection.setItemCount(dataList.length);
        setAdapter(new TimeItemAdapter(dataList));
    }

    /**
     * Only stored, so this view stays the registered listener and can run its own handling first.
     */
    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {

        this.userClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view,
                            int i,
                            long l) {

        ((AnswerItem) view).setItemSelected(!((AnswerItem) view).isItemSelected());

        // The tracker gets the position and the view after the toggle.
        selection.select(i, (AnswerItem) view);

        if (userClickListener != null) {
            userClickListener.onItemClick(adapterView, view, i, l);
        }

    }

    private class TimeItemAdapter extends BaseAdapter {

        private String[] items;

        private TimeItemAdapter(String[] items) {

            this.items = items;
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(int i) {

            return items[i];
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i,
                            View view,
                            ViewGroup viewGroup) {

            // A reused row keeps the style given when it was created; only text, id and selection
            // are set below.
            TimeItemView textView = (TimeItemView) view;

            if (view == null) {

                textView = new TimeItemView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.bg_item);

                textView.setHeight(getResources()
                                           .getDimensionPixelSize(R.dimen.e_class_quiz_time_list_item_height));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                     getResources()
                                             .getDimensionPixelSize(R.dimen.e_class_quiz_time_list_item_text_size));
            }

            textView.setText(items[i]);
            // The row's id is its position.
            textView.setId(i);

            // Selection is reapplied from the tracker on each bind, since a reused row may carry
            // another position's state; a selected row is also passed to select again with this
            // view.
            textView.setItemSelected(selection.isSelected(i));
            if (selection.isSelected(i)) {
                selection.select(i, textView);
            }

            return textView;
        }
    }

}
