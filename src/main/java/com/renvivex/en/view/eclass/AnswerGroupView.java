/*
 * Lays out answer option buttons in a grid and keeps their selection in an AnswerStore, single
 * choice or multiple choice per setMode. setMode must run before setAnswerOptions or any selection
 * call, since the store starts null. Taps go to onItemClick, which updates the item's look,
 * records the position in the store and reports the selected positions to the listener. setResult
 * replays stored answers through the same path with reporting switched off. Each option view's id
 * is its position, set by the adapter, and the code relies on that to match views with positions.
 */
package com.renvivex.en.view.eclass;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renvivex.en.R;
import com.renvivex.en.controller.selection.AnswerItem;
import com.renvivex.en.controller.selection.AnswerStore;
import com.renvivex.en.controller.selection.DefaultSelectionTracker;
import com.renvivex.en.controller.selection.MultiAnswerStore;

import java.util.List;

public class AnswerGroupView extends GridView implements AdapterView.OnItemClickListener {

    private AnswerStore answerStore;
    private OnResultChangedListener resultListener;
    /**
     * False only while setResult runs, so restoring answers does not fire onResultChanged.
     */
    private boolean notifyEnabled = true;

    public AnswerGroupView(Context context) {
        this(context, null);
    }

    public AnswerGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemClickListener(this);
    }

    /**
     * Mode 1 gives the multiple-choice store; 0 and every other value give the default tracker.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                answerStore = new DefaultSelectionTracker();
                break;
            case 1:
                answerStore = new MultiAnswerStore();
                break;
            default:
                answerStore = new DefaultSelectionTracker();
        }
    }

    public void setOnResultChangedListener(OnResultChangedListener listener) {
        resultListener = listener;
    }

    public void setAnswerOptions(String[] optionList, int columnNum, int spaceInterval) {
        answerStore.setItemCount(optionList.length);
        setHorizontalSpacing(spaceInterval);
        // The cast requires the grid's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Columns are capped at the option count, so three options with four requested columns
        // give three.
        columnNum = columnNum > optionList.length ? optionList.length : columnNum;
        setNumColumns(columnNum);
        // The width fits the columns exactly with no outer gap. With item size 60, spacing 10 and
        // 4 columns it is 70 * 4 - 10 = 270.
        params.width = (getResources().getDimensionPixelSize(R.dimen.e_class_preset_answer_item_size) + spaceInterval) * columnNum - spaceInterval;
        setLayoutParams(params);
        setAdapter(new OptionAdapter(optionList));

    }

    public List<Integer> getResult() {
        return answerStore.getSelectedPositions();
    }

    public void clearSelection() {
        answerStore.clear();
        // Only the laid-out children are reset here; rows bound later read the cleared store in
        // getView.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            AnswerItem item = (AnswerItem) getChildAt(i);
            item.setItemSelected(false);
        }
    }

    public void setResult(List<Integer> result) {
        notifyEnabled = false;
        answerStore.clear();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Matches by view id, which is the option position.
            if (result.contains(childView.getId())) {
                if (!answerStore.isSelected(childView.getId()) || !((AnswerItem) childView).isItemSelected()) {
                    ((AnswerItem) childView).setItemSelected(false);
                    onItemClick(null, childView, childView.getId(), 0);
                }
            } else {
                ((AnswerItem) childView).setItemSelected(false);
            }
        }
        notifyEnabled = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnswerItem answerItem = (AnswerItem) view;
        // In multiple mode a tap toggles the item; in single mode it always selects. The store is
        // then given the position and the view.
        if (answerStore.isMultipleMode()) {
            answerItem.setItemSelected(!answerItem.isItemSelected());
        } else {
            answerItem.setItemSelected(true);
        }
        answerStore.select(position, answerItem);

        if (resultListener != null && notifyEnabled) {
            resultListener.onResultChanged(answerStore.getSelectedPositions());
        }
    }

    private class OptionAdapter extends BaseAdapter {
        private String[] options;

        OptionAdapter(String[] options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerItemView item;
            if (convertView == null) {
                item = new AnswerItemView(getContext());
                item.setWidth(getResources().getDimensionPixelSize(R.dimen.e_class_preset_answer_item_size));
                item.setHeight(getResources().getDimensionPixelSize(R.dimen.e_class_preset_answer_item_size));
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.e_class_preset_answer_item_text_size));
            } else {
                item = (AnswerItemView) convertView;
            }
            item.setId(position);
            // Recycled views get their id and selection redone for the new position, so a reused
            // view never keeps an old row's state.
            item.setItemSelected(answerStore.isSelected(position));
            if (answerStore.isSelected(position)) {
                item.setItemSelected(true);
            }
            item.setText(options[position]);
            return item;
        }
    }

    public interface OnResultChangedListener {
        void onResultChanged(List<Integer> result);
    }
}
