/*
 * Both overloads post one Runnable to App's handler that builds and shows the Toast; the resId
 * form resolves its text first.
 */
package com.obnetec.umind.util;

import android.widget.Toast;

import com.obnetec.umind.App;

/**
 * Short toasts from any thread.
 */
public class ToastUtil {

    public static void showToast(String message) {
        App.getHandler().post(() -> Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        showToast(App.getContext().getString(resId));
    }
}
