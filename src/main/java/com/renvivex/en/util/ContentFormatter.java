package com.renvivex.en.util;

import java.text.DecimalFormat;

/**
 * Text formatting for phone numbers and sizes.
 */
public class ContentFormatter {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Groups the digits of a phone number as 3-4-4, e.g. "13800138000" gives "138 0013 8000" and
     * "1380" gives "138 0". Blanks already in the text are dropped first.
     */
    public static String formatPhone(String phone) {
        String digits = removeBlank(phone);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Drops every whitespace character.
     */
    public static String removeBlank(String text) {
        return text.replaceAll("\\s", "");
    }

    /**
     * Drops every space character.
     */
    public static String removeSpaces(String text) {
        return text.replace(" ", "");
    }

    /**
     * A size in bytes in the largest unit that keeps the number at 1 or more, e.g. 2621440 with
     * the format "###" gives "2MB".
     */
    public static String formatSize(long size, DecimalFormat format) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return format.format(value) + SIZE_UNITS[unit];
    }
}
