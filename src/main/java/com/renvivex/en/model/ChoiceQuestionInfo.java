/*
 * Records answers to a fixed-size set of choice questions, one list of integers per question
 * index, and tracks which question is current. The caller sets the total with setTotalCount before
 * answering, because setResult and getCurrentIndex both compare against it. setResult stores or
 * clears an answer and moves the current index. getCurrentIndex turns the stored index, or its -1
 * "none pending" marker, into a position to show. reset clears both the answers and the marker.
 */
package com.renvivex.en.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceQuestionInfo {

    /**
     * Holds only answered questions, so its size is the answered count; an empty or null answer
     * removes the key instead of storing it.
     */
    private Map<Integer, List<Integer>> mSetResult;

    /**
     * Lowest cleared question index still unanswered, or -1 when none is pending; getCurrentIndex
     * translates -1.
     */
    private int mCurrentIndex;

    private int mTotalCount;

    private int mType;

    public ChoiceQuestionInfo() {
        mSetResult = new HashMap<>();
        mCurrentIndex = -1;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int total) {
        mTotalCount = total;
    }

    public int getAnsweredCount() {

        return mSetResult.size();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Clearing an answer pulls the current index down to the cleared one, for example from 4 to 2.
     * A non-empty answer keeps the index while any question from it up to the total is unanswered,
     * and sets -1 once all are filled.
     */
    public void setResult(int qustionIndex, List<Integer> result) {
        if (result == null || result.isEmpty()) {
            mSetResult.remove(qustionIndex);
            if (mCurrentIndex == -1) {
                mCurrentIndex = qustionIndex;
            } else {
                mCurrentIndex = mCurrentIndex <= qustionIndex ? mCurrentIndex : qustionIndex;
            }

        } else {
            mSetResult.put(qustionIndex, result);
            for (int i = mCurrentIndex; i < getTotalCount(); i++) {
                if (!mSetResult.containsKey(i)) {
                    return;
                }
            }
            mCurrentIndex = -1;
        }
    }

    public List<Integer> getResult(int questionIndex) {
        if (!mSetResult.containsKey(questionIndex)) {
            return null;
        }

        return mSetResult.get(questionIndex);
    }

    /**
     * With no pending index, this points past the answered block; with total 5 and 3 answered it
     * gives 3, and with all 5 answered it gives 4, the last question.
     */
    public int getCurrentIndex() {
        if (mCurrentIndex == -1) {
            return getAnsweredCount() == getTotalCount() ? getAnsweredCount() - 1 : getAnsweredCount();
        }
        return mCurrentIndex;
    }

    public void reset() {
        mCurrentIndex = -1;
        mSetResult.clear();
    }
}
