package com.dorrivan.lang.kit;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the maker's language library (com.dorrivan.lang.kit): looks a text up by its key in
 * the app's string resources, in the app's current language.
 */
public final class LangKit {
    private static final String APP_PACKAGE = "com.obnetec.umind";

    private LangKit() {
    }

    /** The app's string resource named key; the key itself when the app has no such string. */
    public static String getString(String key) {
        Context app = Utils.getApp();
        int id = app.getResources().getIdentifier(key, "string", APP_PACKAGE);
        return id == 0 ? key : app.getResources().getString(id);
    }
}
