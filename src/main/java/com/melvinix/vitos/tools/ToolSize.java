package com.melvinix.vitos.tools;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the system display metrics, so no context is needed.
 */
public class ToolSize {

    public static int getSize(int dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.625 is 7.875, which
        // gives 8 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
