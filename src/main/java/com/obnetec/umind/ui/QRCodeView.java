package com.obnetec.umind.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnetec.umind.R;

/**
 * Shows a link as a QR code to scan with a phone. onClose runs when the box closes.
 */
public class QRCodeView {

    public Dialog show(Context context, String url, boolean cancelOnTouchOutside, Runnable onClose) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_qrcode, null);
        ((ImageView) view.findViewById(R.id.iv_qr_code)).setImageBitmap(createQRCode(url, 480));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnDismissListener(d -> {
            if (onClose != null) onClose.run();
        });
        view.findViewById(R.id.exit).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    static Bitmap createQRCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
