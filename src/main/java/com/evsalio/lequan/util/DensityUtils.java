/*
 * Converts density-independent units to physical pixels using the screen density.
 */
package com.evsalio.lequan.util;

import android.content.Context;

/**
 * dp 与像素的换算。
 */
public class DensityUtils {

    /**
     * dp 转为像素，四舍五入。
     */
    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
