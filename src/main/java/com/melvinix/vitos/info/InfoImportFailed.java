/*
 * Pairs a file name with an integer failure code. getCode turns the code into localized text from
 * string resources, with a fixed message for each listed code and a formatted fallback that embeds
 * the number for any other.
 */
package com.melvinix.vitos.info;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melvinix.vitos.R;

public class InfoImportFailed {

    /*
     * import library failed info
     * */

    private String file;
    /**
     * Listed codes are 1–6, 10–14, 20–25, 30, 35 and 410–440 in steps of ten; anything else,
     * including the default 0 when never set, takes the fallback branch.
     */
    private int code;

    public String getFile() {

        return file;

    }

    public void setFile(String file) {

        this.file = file;

    }

    /**
     * The lint suppression covers the String.format call in the fallback, which formats with the
     * device's default locale.
     */
    @SuppressLint("DefaultLocale")
    public String getCode(Context context) {

        // Each listed case returns its own vit_import_failed_N resource, so a new code needs both
        // a case here and a matching string resource.
        switch (code) {

            case 1: {

                return context.getString(R.string.vit_import_failed_1);

            }

            case 2: {

                return context.getString(R.string.vit_import_failed_2);

            }

            case 3: {

                return context.getString(R.string.vit_import_failed_3);

            }

            case 4: {

                return context.getString(R.string.vit_import_failed_4);

            }

            case 5: {

                return context.getString(R.string.vit_import_failed_5);

            }

            case 6: {

                return context.getString(R.string.vit_import_failed_6);

            }

            case 10: {

                return context.getString(R.string.vit_import_failed_10);

            }

            case 11: {

                return context.getString(R.string.vit_import_failed_11);

            }

            case 12: {

                return context.getString(R.string.vit_import_failed_12);

            }

            case 13: {

                return context.getString(R.string.vit_import_failed_13);

            }

            case 14: {

                return context.getString(R.string.vit_import_failed_14);

            }

            case 20: {

                return context.getString(R.string.vit_import_failed_20);

            }

            case 21: {

                return context.getString(R.string.vit_import_failed_21);

            }

            case 22: {

                return context.getString(R.string.vit_import_failed_22);

            }

            case 23: {

                return context.getString(R.string.vit_import_failed_23);

            }

            case 24: {

                return context.getString(R.string.vit_import_failed_24);

            }

            case 25: {

                return context.getString(R.string.vit_import_failed_25);

            }

            case 30: {

                return context.getString(R.string.vit_import_failed_30);

            }

            case 35: {

                return context.getString(R.string.vit_import_failed_35);

            }

            case 410: {

                return context.getString(R.string.vit_import_failed_410);

            }

            case 420: {

                return context.getString(R.string.vit_import_failed_420);

            }

            case 430: {

                return context.getString(R.string.vit_import_failed_430);

            }

            case 440: {

                return context.getString(R.string.vit_import_failed_440);

            }

            default: {

                // Unlisted codes, e.g. 7 or the default 0, are passed as the single argument to
                // the vit_import_failed_0 format string.
                return String.format(context.getString(R.string.vit_import_failed_0), code);

            }

        }

    }

    public void setCode(int code) {

        this.code = code;

    }

}
