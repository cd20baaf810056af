package com.melvinix.vitos.tools;

/**
 * Number parsing for the text values that the device sends.
 */
public class Tool {

    /**
     * 0 when the text is null, empty or not a whole number.
     */
    public static int getInt(String str) {
        try {
            // 0 is also a valid result, so callers cannot tell the text "0" from null or bad
            // input.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Follows the same rule as getInt: null, empty or non-numeric text gives 0, and "42" gives 42.
     */
    public static long getLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

}
