/*
 * Asks the system camera service for every camera id and reports whether one has the wanted lens
 * facing, returning true at the first match. A missing service, an access failure or a runtime
 * error is logged and read as no such camera.
 */
package com.obnetec.umind.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.obnetec.umind.App;

/**
 * Which cameras the device has.
 */
public class CameraUtil {

    public static boolean hasBackFacingCamera() {
        return hasCamera(CameraCharacteristics.LENS_FACING_BACK);
    }

    public static boolean hasFrontFacingCamera() {
        return hasCamera(CameraCharacteristics.LENS_FACING_FRONT);
    }

    private static boolean hasCamera(int facing) {
        CameraManager manager = (CameraManager) App.getContext().getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING can be absent, so null is checked before the Integer is unboxed for
                // the comparison; external cameras have their own facing value and never match
                // here.
                if (lens != null && lens == facing) {
                    return true;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            LogUtil.e("CameraUtil", String.valueOf(e));
        }
        return false;
    }
}
