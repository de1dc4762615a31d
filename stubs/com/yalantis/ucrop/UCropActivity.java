// Stand-in for UCrop's crop screen (com.yalantis.ucrop): crops the middle of the source image to
// the requested aspect ratio, writes it as JPEG to the output uri and finishes at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /** Longest side decoded; larger sources are read at a sample size that keeps below it. */
    private static final int MAX_SIDE = 4096;
    private static final int RESULT_CROP_ERROR = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = decode(source);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int cw = w;
            int ch = h;
            // Unlike UCrop, where the user moves and scales the crop frame, this takes the largest
            // centred rectangle of the requested ratio with no input: a 4000×3000 source at 1:1
            // gives cw 3000, ch 3000, x 500, y 0; a ratio with 0 on either side keeps the whole
            // image.
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) {
                    cw = Math.round(h * ax / ay);
                } else {
                    ch = Math.round(w * ay / ax);
                }
            }
            int x = (w - cw) / 2;
            int y = (h - ch) / 2;
            Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cw, ch);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent result = new Intent();
            result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            // read back by the picture selector
            result.putExtra("com.yalantis.ucrop.CropAspectRatio", cw / (float) ch);
            result.putExtra("com.yalantis.ucrop.ImageWidth", cw);
            result.putExtra("com.yalantis.ucrop.ImageHeight", ch);
            result.putExtra("com.yalantis.ucrop.OffsetX", x);
            result.putExtra("com.yalantis.ucrop.OffsetY", y);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(RESULT_CROP_ERROR, new Intent().putExtra("com.yalantis.ucrop.Error", e));
        }
        finish();
    }

    /** Decodes the source upright (EXIF orientation applied). */
    private Bitmap decode(Uri source) throws Exception {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        int degrees;
        try (InputStream in = resolver.openInputStream(source)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
