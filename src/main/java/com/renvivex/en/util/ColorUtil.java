package com.renvivex.en.util;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtil {

    /**
     * Mixes two ARGB colours channel by channel: fraction 0 gives from, 1 gives to.
     */
    public static int blend(int from, int to, float fraction) {
        int a = mix(Color.alpha(from), Color.alpha(to), fraction);
        int r = mix(Color.red(from), Color.red(to), fraction);
        int g = mix(Color.green(from), Color.green(to), fraction);
        int b = mix(Color.blue(from), Color.blue(to), fraction);
        return Color.argb(a, r, g, b);
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
