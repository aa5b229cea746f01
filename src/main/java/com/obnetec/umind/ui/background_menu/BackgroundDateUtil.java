package com.obnetec.umind.ui.background_menu;

import com.obnetec.umind.R;

/**
 * The board's plain-colour backgrounds, in the order the background menu lists them.
 */
public class BackgroundDateUtil {

    private static final int[] BACKGROUNDS = {
            R.color.bg_1, R.color.bg_2, R.color.bg_3, R.color.bg_4, R.color.bg_5, R.color.bg_6, R.color.bg_7,
            R.color.bg_8, R.color.bg_9, R.color.bg_10, R.color.bg_11, R.color.bg_12, R.color.bg_13, R.color.bg_14
    };

    /** The position of a background colour resource in the list; -1 when it is not one of them. */
    public static int getBackGroundIndex(int colorRes) {
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            if (BACKGROUNDS[i] == colorRes) {
                return i;
            }
        }
        return -1;
    }
}
