package com.dratetro.DigitalTrust.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Turns a picture taken with the given camera upright: rotated by the camera's sensor
     * orientation, and mirrored back for a front camera.
     */
    public static Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
            matrix.postRotate(360 - info.orientation);
        } else {
            matrix.postRotate(info.orientation);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG over the file at path.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            MyLog.e("saveBitmap: " + e.getMessage());
        }
    }
}
