package com.obnetec.whiteboard.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's picture decoder for files: Robolectric's native decoder fails when the platform code
 * closes the file descriptor it opened (JDK 17 keeps java.io closed), so a file is read as a
 * stream and decoded by the same native decoder.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FileBitmapHost extends ShadowNativeBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        if (pathName == null) return null;
        try (InputStream in = new FileInputStream(pathName)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
