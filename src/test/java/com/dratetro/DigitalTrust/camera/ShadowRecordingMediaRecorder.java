package com.dratetro.DigitalTrust.camera;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test recorder: Robolectric's MediaRecorder, which also leaves a clip in the output file when a
 * recording stops (as the real one does), so the screens have a video to compress and upload, and
 * notes when the latest recording started (main looper clock).
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

    /** Size of the clip written for each recording. */
    public static final int CLIP_BYTES = 4096;

    /** SystemClock.uptimeMillis() when a recording last started in this test; -1 before any. */
    private static volatile long startedAt = -1;

    /** The main looper's time when the latest recording started (on any thread); -1 before any. */
    public static long startedAt() {
        return startedAt;
    }

    /** Forgets an earlier test's recording (Robolectric resets no static state of test shadows). */
    public static void resetStartedAt() {
        startedAt = -1;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() != null) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[CLIP_BYTES]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
