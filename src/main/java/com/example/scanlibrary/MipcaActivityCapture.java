/*
 * Opens the system content picker on first start, decodes the chosen picture with ZXing,
 * broadcasts the text only to this app's package, and then finishes. The hint text and whether the
 * extra view shows come from the static ScanUIData settings. Cancelling the picker closes the
 * screen. A picture with no readable code only shows a toast, leaving the screen open so the user
 * can pick again with the pick button.
 */
package com.example.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.sdk.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenrilio.ReceiverTag;
import com.zenrilio.ScanUIData;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: reads the code from a picture the user picks and broadcasts its text (action
 * ReceiverTag.getReceiverSendFunctionAction, String extra "result").
 */
public class MipcaActivityCapture extends Activity {
    /**
     * Matched in onActivityResult so that results of other requests are ignored.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipca_activity_capture);
        TextView hint = findViewById(R.id.mipca_hint);
        // An empty scanMessage falls back to the packaged hint string.
        hint.setText(ScanUIData.scanMessage.isEmpty() ? getString(R.string.scan_hint) : ScanUIData.scanMessage);
        // Only the value 1 shows the view; any other value hides it.
        findViewById(R.id.mipca_other).setVisibility(ScanUIData.showOtherString == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.mipca_pick).setOnClickListener(v -> pickImage());
        // Skipped when the activity is restored from saved state, so recreating the screen, for
        // example on rotation, does not launch a second picker.
        if (savedInstanceState == null) {
            pickImage();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        // A cancelled pick, or one without a URI, finishes the screen without sending any
        // broadcast.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            Toast.makeText(this, R.string.scan_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent(ReceiverTag.getReceiverSendFunctionAction(this));
        // Limits delivery to receivers inside this app.
        result.setPackage(getPackageName());
        result.putExtra("result", text);
        sendBroadcast(result);
        finish();
    }

    /** The text of the QR code in the picture, null when none is found. */
    private String decode(Uri uri) {
        // The stream is closed by try-with-resources, and the catch turns every failure, including
        // an unopenable URI or ZXing finding no code, into null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel; a 1000 by 800 picture gives 800,000 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER trades speed for a more thorough search, and the character-set hint tells
            // the reader to read byte-mode text as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
