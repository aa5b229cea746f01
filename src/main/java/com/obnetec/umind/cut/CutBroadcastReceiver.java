package com.obnetec.umind.cut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a new capture of the board when asked by the cut broadcast (Constant.ACTION_CUT).
 */
public class CutBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MediaProjectionUtil.getInstance().cutNew(null);
    }
}
