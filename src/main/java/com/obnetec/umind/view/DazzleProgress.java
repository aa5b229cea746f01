package com.obnetec.umind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The looping bar of DazzleProgressDialog: a SeekBar that the dialog's thread moves forward.
 */
public class DazzleProgress extends SeekBar {

    public DazzleProgress(Context context) {
        super(context);
    }

    public DazzleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DazzleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
