package com.obnetec.umind.manager;

import android.content.Context;

import com.obnetec.umind.inter.OnGestureListener;

/**
 * Roam and scale gesture source of the whiteboard; reports to its OnGestureListener.
 */
public class GestureManager {

    private final Context context;
    private final OnGestureListener listener;

    public GestureManager(Context context, OnGestureListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
