/*
 * Renders url as a 480 by 480 QR bitmap into the layout's image view, shows it in a Dialog and
 * returns the dialog.
 */
package com.obnetec.umind.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obnetec.umind.R;
import com.obnetec.umind.util.QRCode;

/**
 * Shows a link as a QR code to scan with a phone. onClose runs when the box closes.
 */
public class QRCodeView {

    public Dialog show(Context context, String url, boolean cancelOnTouchOutside, Runnable onClose) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_qrcode, null);
        ((ImageView) view.findViewById(R.id.iv_qr_code)).setImageBitmap(QRCode.createQRCode(url, 480));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Hooked to dismissal rather than to the exit button, so onClose runs however the box
        // closes: the exit button, the back key, or an outside touch when cancelOnTouchOutside
        // allows it; a null onClose is skipped.
        dialog.setOnDismissListener(d -> {
            if (onClose != null) onClose.run();
        });
        view.findViewById(R.id.exit).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }
}
