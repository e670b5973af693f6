/*
 * A vertical list of numbered question items that tracks the current question, the answers
 * recorded for each question and how far the user may go. Answers are stored as strings keyed by
 * position, built by AnswerEncoder from selected option indices and the answers array, and
 * decodeAnswer maps them back to indices. Highlighting the current item goes through a
 * DefaultSelectionTracker. Clicks, moveToPrevious and moveToNext all pass through onClick, which
 * refuses positions beyond maxReachedIndex and reports them to OutOfPermitListener.
 * setQuestionCount must come before recording or moving, since those use the adapter, and
 * setAnswers before recording or decoding.
 */
package com.renvivex.en.view.eclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvivex.en.controller.selection.AnswerItem;
import com.renvivex.en.controller.selection.AnswerStore;
import com.renvivex.en.controller.selection.DefaultSelectionTracker;
import com.renvivex.en.util.AnswerEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListView extends ListView implements View.OnClickListener {

    /**
     * Stays -1 until position 0 is first bound; getCurrentIndex and recordCurrentAnswer treat a
     * negative value as 0.
     */
    private int currentPosition = -1;

    private BaseAdapter adapter;
    /**
     * Maps position to an encoded answer; a missing key means unanswered.
     */
    private Map<Integer, String> selectedAnswers = new HashMap<>();
    private AnswerStore selection = new DefaultSelectionTracker();
    /**
     * Lets the first binding of position 0 select it once.
     */
    private boolean initialized;
    private OutOfPermitListener outOfPermitListener;
    private String[] answers;
    /**
     * Highest position the user may open. It starts at 0 and recording at position p raises it to
     * at least p + 1, e.g. answering index 2 unlocks index 3.
     */
    private int maxReachedIndex;

    public QuestionListView(Context context) {
        this(context, null);
    }

    public QuestionListView(Context context,
                            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionListView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置题目数量
     *
     * @param count 题目数量
     */
    public void setQuestionCount(int count) {

        // The tracker is given the count before the adapter starts binding rows.
        selection.setItemCount(count);
        adapter = new QuestionAdapter(count);
        setAdapter(adapter);
    }

    public void setOnSelectChangedListener(AnswerStore.SelectChangedListener onSelectChangedListener) {
        selection.setOnSelectChangedListener(onSelectChangedListener);
    }

    /**
     * 设置答案
     *
     * @param answers 答案
     */
    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    /**
     * 为当前题设置答案
     *
     * @param selected 选中
     */
    public void recordCurrentAnswer(List<Integer> selected) {

        // Recording at the current position unlocks the next one; with currentPosition still -1
        // this stays 0.
        maxReachedIndex
                = maxReachedIndex < currentPosition + 1 ? currentPosition + 1 : maxReachedIndex;

        if (selected != null && selected.size() != 0) {
            int position = currentPosition < 0 ? 0 : currentPosition;
            // The encoding needs the answers array, so setAnswers must have been called.
            selectedAnswers.put(position, AnswerEncoder.encode(selected, answers));
        } else {
            if (selectedAnswers.containsKey(currentPosition)) {
                selectedAnswers.remove(currentPosition);
            }
        }

        // Refreshes the rows so the new answer text shows; recordAnswer below does not refresh,
        // and its rows update at their next bind.
        adapter.notifyDataSetChanged();

    }

    /**
     * 记录指定题位置的答案
     *
     * @param position 位置
     * @param selected 答案
     */
    public void recordAnswer(int position, List<Integer> selected) {

        maxReachedIndex
                = maxReachedIndex < position + 1 ? position + 1 : maxReachedIndex;

        if (selected != null && selected.size() != 0) {
            selectedAnswers.put(position, AnswerEncoder.encode(selected, answers));
        } else {
            if (selectedAnswers.containsKey(position)) {
                selectedAnswers.remove(position);
            }
        }

    }

    /**
     * 获取当前题答案
     *
     * @return 当前题答案
     */
    public List<Integer> getCurrentAnswer() {

        return decodeAnswer(currentPosition);
    }


    /**
     * 通过题位置获取答案
     *
     * @param position 题位置
     * @return 答案
     */
    public List<Integer> decodeAnswer(int position) {

        // Walks the stored string and answers together. For each character, start moves forward to
        // the option whose first character matches, and that index is added. E.g. answers
        // {"A","B","C","D"} and stored "BD" give [1, 3]. Characters must appear in option order; a
        // character matching no remaining option runs start past the array and throws.
        List<Integer> selectedIndex = new ArrayList<>();

        if (selectedAnswers.containsKey(position)) {
            String selected = selectedAnswers.get(position);
            int length = selected.length();
            int start = 0;
            for (int i = 0; i < length; i++) {

                while (selected.charAt(i) != answers[start].charAt(0)) {
                    start++;
                }
                selectedIndex.add(start);
                start++;

            }
        }

        return selectedIndex;

    }

    /**
     * 设置未获得权限监听者
     */
    public void setOutOfPermitListener(OutOfPermitListener listener) {

        this.outOfPermitListener = listener;
    }

    private class QuestionAdapter extends BaseAdapter {

        private int count;

        QuestionAdapter(int count) {

            this.count = count;
        }

        @Override
        public int getCount() {

            return count;
        }

        /**
         * Returns the attached child whose id equals the position, or null when that row is off
         * screen; this relies on getView setting each row's id to its position.
         */
        @Override
        public Object getItem(int position) {

            int children = getChildCount();
            for (int i = 0; i < children; i++) {
                if (getChildAt(i).getId() == position) {
                    return getChildAt(i);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup viewGroup) {
            QuestionItemView view;

            if (convertView == null) {
                view = new QuestionItemView(getContext());

            } else {
                view = (QuestionItemView) convertView;
            }
            // The id is the position that getItem and onClick read back.
            view.setId(position);

            view.setQuestionNumber(position + 1);
            view.setOnClickListener(QuestionListView.this);

            if (!initialized && position == 0) {
                selection.select(0, view);
                currentPosition = 0;
                initialized = true;
            }

            // The current row is selected through the tracker only if it isn't already. Other rows
            // are cleared, since a reused view may carry selection from another position.
            if (currentPosition == position) {
                if (!view.isItemSelected()) {
                    selection.select(position, view);
                    view.setItemSelected(true);
                }
            } else {
                view.setItemSelected(false);
            }

            if (selectedAnswers.containsKey(position)) {
                view.setAnswer(selectedAnswers.get(position));
            } else {
                // Null clears answer text a reused view may still show.
                view.setAnswer(null);
            }

            return view;
        }
    }

    /**
     * 移动到上一题
     *
     * @return 是否移动成功
     */
    public boolean moveToPrevious() {


        // Going back is limited only by position 0, not by maxReachedIndex.
        if (currentPosition > 0) {

            currentPosition--;
            // Scrolls only when the target is outside the visible rows; the last visible row also
            // counts as outside.
            if (getFirstVisiblePosition() > currentPosition
                    || getLastVisiblePosition() - 1 < currentPosition) {
                setSelection(currentPosition);
            }
            // currentPosition has already changed even when the row isn't attached and false is
            // returned.
            View target = (View) adapter.getItem(currentPosition);
            if (target != null) {
                onClick(target);
                return true;
            }
        }

        return false;
    }

    /**
     * 移动到下一题
     *
     * @return 是否移动成功
     */
    public boolean moveToNext() {

        // Like a click, moving on stops at the furthest position reached.
        if (currentPosition < adapter.getCount() - 1 && currentPosition < maxReachedIndex) {

            currentPosition++;
            if (getFirstVisiblePosition() > currentPosition
                    || getLastVisiblePosition() - 1 < currentPosition) {
                setSelection(currentPosition);
            }
            View target = (View) adapter.getItem(currentPosition);
            if (target != null) {
                onClick(target);
                return true;
            }
        }


        return false;
    }

    /**
     * 获取当前页面的位置
     *
     * @return 当前页面的位置
     */
    public int getCurrentIndex() {

        return currentPosition < 0 ? 0 : currentPosition;
    }

    /**
     * Besides scrolling, this sets the current position and posts the tracker selection so it runs
     * after layout, when the row's child view can exist.
     */
    @Override
    public void setSelection(int position) {

        super.setSelection(position);

        currentPosition = position;
        post(new Runnable() {
            @Override
            public void run() {
                View target = (View) adapter.getItem(currentPosition);
                if (target != null) {
                    selection.select(target.getId(), (AnswerItem) target);
                    ((AnswerItem) target).setItemSelected(true);
                }
            }
        });

    }


    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {

        // Positions past maxReachedIndex are refused; the listener gets the current and the
        // attempted position, and the selection is left unchanged.
        if (maxReachedIndex < v.getId()) {
            if (outOfPermitListener != null) {
                outOfPermitListener.onOutOfPermit(currentPosition, v.getId());
            }
            return;
        }
        selection.select(v.getId(), (AnswerItem) v);
        // The current position is taken back from the tracker's first selected position.
        currentPosition = selection.getSelectedPositions().get(0);
    }

    public interface OutOfPermitListener {
        void onOutOfPermit(int currentIndex, int tryIndex);
    }

}
