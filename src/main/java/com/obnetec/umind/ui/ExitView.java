/*
 * Inflates the exit layout into a plain Dialog, shows it at once and returns it so the caller can
 * keep or dismiss it. Each button first dismisses the dialog and then calls the listener: save
 * with the clicked view, quit with no argument.
 */
package com.obnetec.umind.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obnetec.umind.R;

/**
 * Asks, before the app quits, whether the board is saved first: Save or Quit.
 */
public class ExitView {

    public interface OnExitListener {
        void onClickSave(View view);

        void onClickQuit();
    }

    public Dialog show(Context context, OnExitListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_exit, null);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        view.findViewById(R.id.pop_exit_save).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickSave(v);
        });
        view.findViewById(R.id.pop_exit_quit).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickQuit();
        });
        dialog.show();
        return dialog;
    }
}
