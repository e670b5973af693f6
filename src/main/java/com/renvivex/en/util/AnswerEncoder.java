package com.renvivex.en.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encodes a chosen answer as text: the first character of each chosen option label, in option
 * order. With labels A to D, positions [2, 0] give "AC". QuestionListView.decodeAnswer reads it
 * back.
 */
public class AnswerEncoder {

    public static String encode(List<Integer> selected, String[] answers) {
        List<Integer> positions = new ArrayList<>(selected);
        Collections.sort(positions);
        StringBuilder builder = new StringBuilder();
        for (int position : positions) {
            builder.append(answers[position].charAt(0));
        }
        return builder.toString();
    }
}
