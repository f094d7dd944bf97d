/*
 * Converts dp to whole pixels using the screen density.
 */
package com.obrivia.mobile.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, which truncates to
        // 5.
        return (int) (dp * density + 0.5f);
    }
}
