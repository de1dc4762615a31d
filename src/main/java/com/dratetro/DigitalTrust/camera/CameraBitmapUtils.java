package com.dratetro.DigitalTrust.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a decoded capture upright for the camera that took it and writes it back.
 */
public class CameraBitmapUtils {

    /**
     * Rotates the bitmap by the sensor orientation of camera cameraPosition (0 back, 1 front).
     * Returns null for a null bitmap.
     */
    public static Bitmap setTakePicktrueOrientation(int cameraPosition, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, info);
        if (info.orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap as JPEG to path, replacing the file. Returns whether it was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
