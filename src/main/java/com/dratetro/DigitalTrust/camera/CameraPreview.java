/*
 * Shows an already-open camera on a portrait SurfaceView and takes ownership of it. The surface
 * callbacks set the display orientation, choose continuous focus when it is offered and start the
 * preview. When the surface is destroyed, the camera is stopped and released and the view removes
 * itself. change() swaps cameras on the same surface, and cameraPosition must match the open
 * camera.
 */
package com.dratetro.DigitalTrust.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Portrait camera preview. It shows the given open camera on its surface and stops and releases
 * that camera when the surface goes away; the screens open a new camera and add a new preview on
 * every resume.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private Camera mCamera;
    private final SurfaceHolder mHolder;
    private final Context context;
    /**
     * Id of the camera shown: 0 back, 1 front.
     */
    public int cameraPosition = 0;
    /**
     * Becomes true once the surface is destroyed and never resets, so later create or change
     * callbacks return without touching a released camera.
     */
    private boolean released;

    public CameraPreview(Context context, Camera camera) {
        this(context, camera, null);
    }

    public CameraPreview(Context context, Camera camera, FrameLayout previewLayout) {
        super(context);
        this.context = context;
        mCamera = camera;
        mHolder = getHolder();
        // Without this registration none of the surface callbacks run and the preview never
        // starts.
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (released || mCamera == null) {
            return;
        }
        try {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = mCamera.getParameters();
            // The focus mode is changed only when the camera lists it; otherwise the default
            // parameters are kept.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The display must be attached before startPreview, or the camera has nowhere to draw.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "相机预览错误: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (released || mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "相机预览错误: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.removeCallback(this);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        released = true;
        // A released preview is taken out, so the one added on the next resume is the only one.
        post(new Runnable() {
            @Override
            public void run() {
                // Runs after this callback returns; the parent check covers a view that is already
                // detached.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(CameraPreview.this);
                }
            }
        });
    }

    /**
     * Switches between the back and the front camera and returns the camera now shown.
     */
    public Camera change() {
        // cameraPosition holds a camera id, and id 0 is treated as back. With back at id 0 and
        // front at id 1, position 0 wants the front and opens 1; the next call opens 0. If no
        // camera has the wanted facing, the current camera is returned.
        int wanted = cameraPosition == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                }
                mCamera = Camera.open(i);
                // Set before getDisplayOrientation, which reads the orientation of the camera with
                // this id.
                cameraPosition = i;
                try {
                    mCamera.setDisplayOrientation(getDisplayOrientation());
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
                break;
            }
        }
        return mCamera;
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, info);
        // The context must be an Activity; any other Context fails this cast.
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is negated: orientation 270 with no
            // rotation gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera with orientation 90 and the display turned 90: (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
