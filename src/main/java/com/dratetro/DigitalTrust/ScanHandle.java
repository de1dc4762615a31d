/*
 * Runs a loop across three parties: the preview hands a frame to decodeHandler, decode runs ZXing
 * on the background thread, and the outcome goes back to the main thread. The main thread then
 * either reports a code or asks for the next frame. A new frame is requested only after the
 * previous one has been decoded. The running flag, read on both threads, stops the loop and drops
 * late results.
 */
package com.dratetro.DigitalTrust;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dratetro.DigitalTrust.camera.CameraScanPreviewlands;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * One QR scan session on a CameraScanPreviewlands: pulls preview frames one at a time, decodes
 * them on its own thread and reports the first code found on the main thread. quit() ends it.
 */
public class ScanHandle {

    private final CameraScanPreviewlands preview;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private GetScanResult getScanResult;
    /**
     * volatile so that a write from quit is seen by the threads that read it.
     */
    private volatile boolean running = true;

    public ScanHandle(Context context, CameraScanPreviewlands preview) {
        this.preview = preview;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy on each frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        decodeThread = new HandlerThread("ScanHandle");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The preview is expected to put the frame bytes in obj and the width and height
                // in arg1 and arg2.
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        requestFrame();
    }

    public void setGetScanResult(GetScanResult getScanResult) {
        this.getScanResult = getScanResult;
    }

    /**
     * Stops asking for frames and ends the decoding thread.
     */
    public void quit() {
        running = false;
        decodeThread.quitSafely();
    }

    private void requestFrame() {
        if (running) {
            preview.callbackFrame(decodeHandler);
        }
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // Crops nothing: the whole frame is read as luminance from its first width*height
            // bytes, unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // reset clears per-decode state so the next frame starts fresh.
            reader.reset();
        }
        final String found = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result posted before quit but run after it is dropped here.
                if (!running) {
                    return;
                }
                // With no listener set yet, a found code is thrown away and scanning goes on.
                if (found == null || getScanResult == null) {
                    requestFrame();
                } else {
                    // No frame is requested after a hit, so the loop ends here.
                    getScanResult.getScanResult(found);
                }
            }
        });
    }

    public interface GetScanResult {
        void getScanResult(String result);
    }
}
