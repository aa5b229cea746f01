/*
 * Shows a centred, lightly dimmed progress dialog whose seek bar sweeps from 1 to 100 over and
 * over until the dialog is dismissed. The static show() builds the dialog and keeps it and its
 * seek bar in static fields. It then starts a worker thread that posts one progress value every 20
 * ms to a static Handler, which writes the value to the seek bar. A listener installed on each
 * focus change snaps the bar back to 0 when it reaches 100. dismiss() stops only the thread that
 * dialog owns.
 */
package com.obnetec.umind.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnetec.umind.R;

import java.util.TimerTask;

/**
 * @描述 自定义进度对话框，进度条会自己不停地循环走动
 */
public class DazzleProgressDialog extends Dialog {

    /**
     * Most recent dialog built by show(); dismiss() clears it only when the dialog being dismissed
     * is still this one.
     */
    private static DazzleProgressDialog dialog;

    /**
     * Seek bar of the most recent dialog, shared by the Handler and the focus listener; null means
     * there is nothing to update, and both check for that first.
     */
    private static SeekBar seekBar;

    private static int progress;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that first loads this class, not on the worker thread that sends them.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages still queued after dismiss() find seekBar null and are dropped.
            if (seekBar == null) return;
            switch (msg.what) {
                case 1:
                    // What 1 advances by one from the bar's current value, e.g. 41 becomes 42, and
                    // records the result in progress.
                    progress = seekBar.getProgress() + 1;
                    seekBar.setProgress(progress);
                    break;
                case 2:
                    // What 2 sets an absolute value carried in arg2, 1 to 100 from the sweep
                    // thread.
                    seekBar.setProgress(msg.arg2);
                    break;
            }
        }
    };

    /**
     * Each show() creates a new runnable and thread, kept here and on the dialog it shows, so
     * dismissing one dialog stops only its own thread.
     */
    private static ChangeProgressBarRunnable changeProgressBarRunnable = new ChangeProgressBarRunnable();
    private static Thread changeProgressBarThread = null;

    private ChangeProgressBarRunnable progressRunnable;
    private Thread progressThread;

    private static class ChangeProgressBarRunnable implements Runnable {

        public boolean run = true;

        @Override
        public void run() {
            // The flag is set back to true on entry; each show() starts a fresh runnable, and an
            // interrupt from dismiss ends the thread.
            run = true;
            while (run) {
                // An interrupt from dismiss cuts the sleep short and ends the thread.
                try {
                    for (int i = 1; i <= 100; i++) {
                        // Checked before every step, so clearing the flag ends a sweep at once
                        // instead of after up to 100 more messages.
                        if (!run) break;
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg2 = i;
                        mHandler.sendMessage(msg);
                        // 100 steps of 20 ms give about 2 seconds per sweep, after which the outer
                        // loop starts again at 1.
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

    }

    public DazzleProgressDialog(Context context) {
        super(context);
    }

    public DazzleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    protected DazzleProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (seekBar == null) return;
        // A seek bar holds one such listener, so each focus change replaces the previous one
        // rather than adding another.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When the sweep posts 100 the bar drops to 0 and the next sweep resumes at 1, so
                // the bar never rests at full.
                if (progress == 100) {
                    seekBar.setProgress(0);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 设置对话框的信息
     */
    public void setMessage(CharSequence message) {
        // Null or empty text leaves the current text and visibility as they are; the view is made
        // visible because show() hides it when called without a message.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * 中间显示对话框
     *
     * @param context         Context 上下文对象
     * @param message         CharSequence 要显示的信息
     * @param cancelable      boolean 是否可以取消
     * @param cancelListener  OnCancelListener 点击取消动作回调接口DialogInterface.
     * @return DazzleProgressDialog 对话框
     */
    public static DazzleProgressDialog show(Context context, CharSequence message, boolean cancelable,
                                            OnCancelListener cancelListener) {
        // Each call builds a new dialog and replaces the static reference; an earlier dialog stays
        // open until its own dismiss() runs.
        dialog = new DazzleProgressDialog(context, R.style.XzProgress);
        try{
            dialog.setTitle("");
            dialog.setContentView(R.layout.xz_progress);
        }catch (Exception e){
            e.printStackTrace();
        }

        seekBar = (SeekBar) dialog.findViewById(R.id.sb);
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // 中间显示

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Gravity was set on this same attributes object, and setAttributes applies it together
        // with the 0.2 dim.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
        changeProgressBarRunnable = new ChangeProgressBarRunnable();
        changeProgressBarThread = new Thread(changeProgressBarRunnable);
        dialog.progressRunnable = changeProgressBarRunnable;
        dialog.progressThread = changeProgressBarThread;
        // The thread starts last, once the seek bar and the per-dialog references that dismiss()
        // uses are in place.
        changeProgressBarThread.start();
        return dialog;
    }

    @Override
    public void dismiss() {
        // Clearing the flag ends the loop at its next check, and the interrupt cuts short a
        // pending sleep, so the thread stops within one step.
        if (progressRunnable != null) progressRunnable.run = false;
        if (progressThread != null) progressThread.interrupt();
        // Only the newest dialog clears the shared references, so dismissing an older one leaves
        // the current dialog's seek bar updating.
        if (dialog == this) {
            dialog = null;
            seekBar = null;
        }
        super.dismiss();
    }

    /**
     * Each run posts one step-by-one message to the Handler.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }
}
