/*
 * Static helpers that all reach the app through App: dp-to-pixel conversion with the app's display
 * metrics, main-thread dispatch through App's handler, and the shared Context.
 */
package com.obnetec.umind.util;

import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;

import com.obnetec.umind.App;

public class Util {

    public static int dp2px(int dp) {
        // The int cast truncates: at density 1.5, dp 3 gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getContext().getResources().getDisplayMetrics());
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            App.getHandler().post(runnable);
        }
    }

    public static Context getContext() {
        return App.getContext();
    }
}
