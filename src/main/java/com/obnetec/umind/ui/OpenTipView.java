/*
 * Fills the hint layout's title, message and both button labels from the arguments, wraps it in a
 * Dialog, shows it and returns it. The yes button dismisses the dialog and then calls onClickSave
 * with the clicked view. The cancel button dismisses it and then calls onClickQuit.
 */
package com.obnetec.umind.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnetec.umind.R;

/**
 * A confirm box with a title, a message and two buttons (yes / cancel).
 */
public class OpenTipView {

    public interface OnOpenTipListener {
        void onClickSave(View view);

        void onClickQuit();
    }

    public Dialog show(Context context, String title, String message, String yes, String cancel, OnOpenTipListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_open_hint, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        TextView yesButton = view.findViewById(R.id.pop_exit_yes);
        TextView cancelButton = view.findViewById(R.id.pop_exit_no);
        // The labels come from the caller, so the same layout can ask any yes/cancel question.
        yesButton.setText(yes);
        cancelButton.setText(cancel);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickSave(v);
        });
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickQuit();
        });
        dialog.show();
        return dialog;
    }
}
