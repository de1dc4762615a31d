/*
 * Image helpers that load a file as a downscaled Bitmap, turn a Bitmap, a file or a byte array
 * into Base64 text, and mirror an image file in place. Each method is static and independent. The
 * Base64 helpers differ in wrapping: the Bitmap encoder uses DEFAULT, which inserts line breaks,
 * while the file and byte encoders use NO_WRAP.
 */
package com.fenmevo.sdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 根据图片路径和需要的图片大小进行图片资源读取，做压缩处理
     *
     * @param pathName 图片的物理路径
     * @param w 图片要展示的宽
     * @param h 图片要展示的高
     * @return
     */
    public static Bitmap getBitmap(String pathName, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels, so the size can be checked cheaply.
        BitmapFactory.decodeFile(pathName, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int scale = 1; // scale text:1/2/4/8
        // Doubles the scale until both sides fit the target; for example, a 4000x3000 image with
        // w=1000 and h=1000 tries 1 (4000 wide), then 2 (2000), and stops at 4 (1000x750).
        while (true) {
            if (height / scale <= h && width / scale <= w) {
                break;
            } else {
                scale += scale; // scale = scale * 2;
            }
        }
        // Must be reset, or the second decode would again return only the bounds and no bitmap.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bb = BitmapFactory.decodeFile(pathName, opts);
        return bb;
    }

    /**
     * 将bitmap转成base64字符串
     *
     * @param bitmap
     * @return
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 格式
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    /**
     * 将文件转成base64 字符串
     *
     * @param file
     * @return
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled by one read, and only the count
            // actually read is encoded; any IOException leaves the result null.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
    public static String fileToBase64(byte[] bytes) {
        String base64 = null;
        // bytes must be non-null.
        base64 = Base64.encodeToString(bytes, 0, bytes.length, Base64.NO_WRAP);
        return base64;
    }

    /**
     * 镜像旋转
     *
     * @param file
     * @return
     */
    public static boolean fileMirrorRotation(File file) {
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        Paint paint = new Paint();
        // RGB_565 has no alpha channel, so the white fill beneath the drawn image replaces any
        // transparency.
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Matrix matrix = new Matrix();
        // 在Y轴方向对称
        matrix.setScale(-1,1);
        // The -1 x-scale maps x to -x, then the translation shifts everything right by the width,
        // so x=0 lands at width and x=width lands at 0, keeping the flipped image on the canvas.
        matrix.postTranslate(bmp.getWidth(), 0);

        canvas.drawBitmap(bmp, matrix, paint);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Overwrites the original file as JPEG, whatever its earlier format; the method
            // returns true only if the write completes.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            outputStream.flush();
            outputStream.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
