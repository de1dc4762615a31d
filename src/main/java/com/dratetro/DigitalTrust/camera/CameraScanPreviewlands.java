/*
 * Shows a Camera preview on this SurfaceView inside a landscape layout, records short MP4 clips,
 * and hands single preview frames to a scan handler. Once the surface exists, surfaceCreated
 * configures the camera in a fixed 4:3 mode through a3Size. sizeChange switches between that mode
 * and a4Size, which follows the screen's ratio; each path fills the size maps, rotates and resizes
 * the parent layout, and restarts preview. Recording goes through toControl: initRedio hands the
 * unlocked camera to a MediaRecorder and starts a once-a-second countdown on customHandler, and
 * stopRecording ends both, either on request or when the maximum duration is reached. isPreview,
 * mRecording, mRecorder and the countdown state are shared by these paths, and surfaceDestroyed
 * releases the recorder, the camera and the scan handler.
 */
package com.dratetro.DigitalTrust.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dratetro.DigitalTrust.ScanHandle;
import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.SortedSet;

/**
 * 相机界面功能部分的实现，横版布局
 *
 */
public class CameraScanPreviewlands extends SurfaceView implements
        SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private FrameLayout mPreviewLayout;    //这个是相机会输出到的surfaceview的Layout
    /**
     * True only after a3Size or a4Size has started preview; surfaceDestroyed releases the camera
     * and callbackFrame asks for a frame only while it is set.
     */
    private boolean isPreview = false;
    private Size previewSize;    //相机的预览尺寸
    private Size pictureSize;    //相机的拍摄的照片输出的尺寸
    private ScanHandle scanHandle;
    private MediaRecorder mRecorder;
    /**
     * Supported sizes grouped by AspectRatio and refilled on every mode switch; each entry is
     * stored with the longer side first.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    private final SizeMap mPictureSizes = new SizeMap();
    private Context context;
    /**
     * Set by getDeviceAspectRatio in a4Size and read by setViewGroup, so both stay 0 until A4 mode
     * has run once.
     */
    private int deviceWidth, deviceHeight;    //设备显示区域的宽和高
    private AspectRatio mAspectRatio;    //长宽比对象
    private int mDisplayOrientation;    //屏幕的旋转方向（Surface.ROTATION_*）
    /**
     * Camera id passed to Camera.getCameraInfo; it has to match the id the supplied Camera was
     * opened with, or the computed rotation is wrong.
     */
    public int cameraPosition = 0;    //记录自己在选择前后置时的设置摄像头的id
    private videoResult videoResult;    //录像开启停止回调
    private TimeUpdateResult timeListening;    //录像时间回调
    /**
     * Seconds; both the recorder's maximum duration and the countdown start from this value.
     */
    private int videoTime = 20;    //录像时长
    private boolean mRecording;    //录像标志符
    private String videoSavePath;    //视频保存路径

    /**
     * The Camera is opened by the caller; this view configures it and releases it in
     * surfaceDestroyed.
     */
    public CameraScanPreviewlands(Context context, Camera camera, FrameLayout mPreviewLayout) {    //构造函数
        super(context);
        this.context = context;
        mCamera = camera;
        mHolder = getHolder();    //拿到holder也就是surfaceview的相关数据
        this.mPreviewLayout = mPreviewLayout;
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The rotation is read only once, so later screen rotations do not change what
        // getDisplayOrientation returns.
        mDisplayOrientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        // Initial ratio only; a3Size and a4Size replace it before it is used.
        mAspectRatio = AspectRatio.of(9, 16);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {    //surface生成时会调用
        // The first configuration is always the fixed 4:3 mode; a4Size runs only through
        // sizeChange(false).
        a3Size(holder);
    }


    /**
     * Starts recording; toControl(1) calls it only while mRecording is false. previewSize must
     * already be set by a3Size or a4Size.
     */
    public void initRedio() {
        if (null == mRecorder) {
            mRecorder = new MediaRecorder();
        }
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);//静音
            // The camera must be unlocked before setCamera so the media service can drive it while
            // recording.
            mCamera.unlock();
            mRecorder.setCamera(mCamera);
            // 这两项需要放在setOutputFormat之前
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Returns the 720P, 480P or default profile; its fileFormat and codecs are overwritten
            // below before setProfile applies it.
            CamcorderProfile mProfile = getBaseRecordingProfile();

            // 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
            mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            // 设置录制的音频和视频编码
            mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;

            mRecorder.setProfile(mProfile);
            // Coming after setProfile, this replaces the profile's frame size with the preview
            // size, so the clip matches the preview.
            mRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());    //这里记得放下面
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.setVideoFrameRate(30);    //视频帧率设置
            // 20 s by default; reaching it fires the info listener below, which calls
            // stopRecording.
            mRecorder.setMaxDuration(videoTime * 1000);

            String path = FileUtil.getSDPath() + "/WisdomSeal/Video";
            String path1 = path;
            // Each prefix of the path is created in turn: for a path such as
            // /sdcard/WisdomSeal/Video the loop checks /, /sdcard/, /sdcard/WisdomSeal/ and
            // /sdcard/WisdomSeal/Video/, calling mkdir on any that is missing.
            String[] aPath = path1.split("/");
            String rePath = "";
            for (int i = 0; i < aPath.length; i++) {
                rePath += aPath[i] + "/";
                if (!(new File(rePath)).exists()) {
                    (new File(rePath)).mkdir();
                }
            }
            if (path != null) {    //输出到你自己定义好的文件夹
                // The name is the current time from TimeUtils plus _videotemp.mp4;
                // getVideoSavePath returns this path afterwards.
                videoSavePath = new File(path) + "/" + TimeUtils.getCurrentTime() + "_videotemp.mp4";
                mRecorder.setOutputFile(videoSavePath);
                // Tags the clip to be played rotated by 270 degrees; the recorder does not rotate
                // the frames themselves.
                mRecorder.setOrientationHint((int) 270);
                mRecorder.prepare();
                mRecorder.start();
                //录像开启回调
                if (videoResult != null) {
                    // A second argument of true reports a started recording; the catch below sends
                    // false.
                    videoResult.getResult(0,
                            true, "");
                }
                // The countdown starts from videoTime at the same moment as the recorder.
                updateUIRecordingOngoing();
                mRecording = true;
            }
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {    //错误回调
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                }
            });
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {    //这个info回调用来接受录像指定时长录像结束的回调
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
        } catch (Exception e) {    //异常回调
            // prepare() or start() failed, so there is no recording to stop.
            if (mRecorder != null) {
                mRecorder.reset();
                mRecorder.release();
                // With mRecorder null, the next initRedio builds a fresh recorder.
                mRecorder = null;
                mRecording = false;
            }
            if (videoResult != null) {
                videoResult.getResult(0,    //error
                        false, "");
            }
            e.printStackTrace();
        }
    }

    /**
     * Rotates the parent layout by 90 degrees and sizes it from deviceWidth and the preview size,
     * so getDeviceAspectRatio must have set deviceWidth first.
     */
    private void setViewGroup() {
        mPreviewLayout.setRotation(90f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        // Integer division happens before the 0.73 factor: a 1920x1080 preview on a 1080 px wide
        // screen gives 1080*1080/1920 = 607, then 607*0.73 = 443 px; the width becomes 1080*0.65 =
        // 702 px.
        layoutParams.height = (int) ((previewSize.getHeight() * deviceWidth / previewSize.getWidth()) * 0.73);
        layoutParams.width = (int) (deviceWidth * 0.65);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPreviewLayout.setLayoutParams(layoutParams);
        mPreviewLayout.measure(layoutParams.width, layoutParams.height);
    }

    /**
     * A3 layout: the height is the given value and the width follows the preview's ratio scaled by
     * 0.83; with a 1600x1200 preview and 800, the width is 1600*800/1200 = 1066, then 1066*0.83 =
     * 884 px.
     */
    private void setViewGroupA3(int width) {
        mPreviewLayout.setRotation(90f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        layoutParams.height = width;
        layoutParams.width = (int) (previewSize.getWidth() * width / previewSize.getHeight() * 0.83);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPreviewLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {    //surface有变化时会调用
        // Surface changes that arrive with no camera, or after a failed configuration nulled it,
        // are ignored.
        if (holder.getSurface() == null || mCamera == null) {
            // preview surface or camera does not exist
            return;
        }
        // Preview is stopped before the display is rebound; an IOException is only logged, and
        // preview restarts regardless.
        mCamera.stopPreview();
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {    //surface销毁，要释放camera
        // Releasing the recorder also cancels the countdown, so the timer stops posting ticks.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            customHandler.removeCallbacks(updateTimerThread);    //停止计时器任务
        }
        // The camera is released only if preview had started; a failed configuration has already
        // released it and set it to null.
        if (mCamera != null && isPreview) {
            isPreview = false;
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the handler keeps a late one-shot frame from being posted.
            frameCallback.setProperties(null);
        }
        stopScan();
    }

    /**
     * Quits the scan handler and nulls it, so repeat calls do nothing.
     */
    public void stopScan() {
        if (scanHandle != null) {
            scanHandle.quit();
            scanHandle = null;
        }
    }

    /**
     * Forwards to scanHandle, so startScan must have been called first.
     */
    public void setGetScanResult(ScanHandle.GetScanResult getScanResult) {
        this.scanHandle.setGetScanResult(getScanResult);
    }

    /**
     * Reconfigures the camera for A3 (fixed 4:3, 1600x1200 pictures) or A4 (screen ratio). The
     * returned Camera is null if configuration failed, because the catch in a3Size and a4Size
     * releases it and clears the field.
     */
    public Camera sizeChange(boolean isA3) {
        mCamera.stopPreview();
        if (isA3) {
            a3Size(mHolder);
        } else {
            a4Size(mHolder);
        }
        return mCamera;
    }

    private void a4Size(SurfaceHolder holder) {
        try {
            // Also stores deviceWidth and deviceHeight, which setViewGroup needs further down.
            mAspectRatio = getDeviceAspectRatio((Activity) context);    //拿到当前手机显示比例的宽高AspectRatio对象
            mCamera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = mCamera.getParameters();    //相机参数
            mPreviewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Each size is stored with the longer side first, so a 720x1280 entry becomes
                // 1280x720 and all sizes compare in landscape form.
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                mPreviewSizes.add(new com.dratetro.DigitalTrust.camera.Size(height, width));
            }
            mPictureSizes.clear();
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                mPictureSizes.add(new com.dratetro.DigitalTrust.camera.Size(height, width));
            }
            // a screen ratio that no preview size has takes the nearest one the camera has
            mAspectRatio = mPreviewSizes.closest(mAspectRatio);
            // chooseOptimalSize returns the first size at least as large as this view; the branch
            // below then sets previewSize again from the same set.
            previewSize = chooseOptimalSize(mPreviewSizes.sizes(mAspectRatio));
            // Always re-apply camera parameters
            /** set Picture Size **/
            // Pick the largest camera for a picture, not preview
            if (mPreviewSizes.sizes(mAspectRatio).size() > 1) {
                previewSize = mPreviewSizes.sizes(mAspectRatio).last();    //这个是相机支持的最大宽高
                pictureSize = mPictureSizes.sizes(mAspectRatio).last();    //这个是相机支持的物理最大的照片宽高
            } else {
                previewSize = mPreviewSizes.sizes(mAspectRatio).first();    //这个是相机支持的最小宽高
                pictureSize = mPictureSizes.sizes(mAspectRatio).first();    //这个是相机支持的物理最小的照片宽高
            }
            // Has to run after previewSize is chosen, because the layout is sized from it.
            setViewGroup();

            /** set Camera Parameters **/
            parameters.setPreviewSize(previewSize.getWidth(),
                    previewSize.getHeight());
            parameters.setPictureSize(pictureSize.getWidth(),
                    pictureSize.getHeight());
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Saved JPEGs get the same rotation as the preview.
            parameters.setRotation(getDisplayOrientation());
            mCamera.setParameters(parameters);

            mCamera.setPreviewDisplay(holder);    //启动预览，即调用surfaceview展示相机数据
            mCamera.startPreview();
            isPreview = true;
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Log.e("CameraPreview",
                    "相机预览错误: " + e.getMessage());
        }
    }

    private void a3Size(SurfaceHolder holder) {
        try {
            mAspectRatio = AspectRatio.of(800, 600);    //固定的4:3宽高比
            mCamera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = mCamera.getParameters();    //相机参数
            mPreviewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                mPreviewSizes.add(new com.dratetro.DigitalTrust.camera.Size(height, width));
            }
            mPictureSizes.clear();
            // The picture map gets a single 1600x1200 entry, the size the loop below looks for
            // among the supported picture sizes.
            mPictureSizes.add(new com.dratetro.DigitalTrust.camera.Size(1600, 1200));    //照片尺寸固定为1600x1200
            boolean pictureSupported = false;
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                // Matches either orientation, so a supported 1200x1600 also counts.
                if (Math.max(size.width, size.height) == 1600 && Math.min(size.width, size.height) == 1200) {
                    pictureSupported = true;
                }
            }
            // The last entry of the 4:3 preview set; if the camera offers no 4:3 size, this throws
            // and the catch releases the camera.
            previewSize = mPreviewSizes.sizes(mAspectRatio).last();
            pictureSize = mPictureSizes.sizes(mAspectRatio).last();
            // In this mode the layout height is fixed at 800 px.
            setViewGroupA3(800);
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            // If the camera lacks 1600x1200, the picture size stays whatever the camera already
            // had.
            if (pictureSupported) {
                parameters.setPictureSize(Math.max(pictureSize.getWidth(), pictureSize.getHeight()),
                        Math.min(pictureSize.getWidth(), pictureSize.getHeight()));
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(getDisplayOrientation());

            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(holder);    //启动预览，即调用surfaceview展示相机数据
            mCamera.startPreview();
            isPreview = true;
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Log.e("CameraPreview",
                    "相机预览错误: " + e.getMessage());
        }
    }

    /**
     * Creates the scan handler bound to this view; setGetScanResult depends on it, and stopScan or
     * surfaceDestroyed quits it.
     */
    public void startScan() {
        scanHandle = new ScanHandle(context, this);
    }

    /**
     * Delivers one preview frame as a message with what 0, arg1 and arg2 set to the preview width
     * and height, and obj set to the raw bytes. Clearing handler after sending means each request
     * yields at most one message.
     */
    class FrameCallback implements Camera.PreviewCallback {
        private Handler handler;

        public void setProperties(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                handler.obtainMessage(0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, data)
                        .sendToTarget();
                handler = null;
            }
        }
    }

    private FrameCallback frameCallback = new FrameCallback();

    /**
     * Works only while preview runs; a one-shot preview callback removes itself after one frame,
     * so each call asks for a single frame.
     */
    public synchronized void callbackFrame(Handler handler) {
        if (mCamera != null && isPreview) {
            frameCallback.setProperties(handler);
            mCamera.setOneShotPreviewCallback(frameCallback);
        }
    }

    /**
     * The ratio puts the longer side first to match the landscape-form sizes in the maps; for
     * example, a 1080x2340 window gives 2340:1080.
     */
    private AspectRatio getDeviceAspectRatio(Activity context) {    //拿到当前的显示比例
        deviceWidth = context.getWindow().getDecorView().getWidth();
        deviceHeight = context.getWindow().getDecorView().getHeight();
        return AspectRatio.of(Math.max(deviceWidth, deviceHeight), Math.min(deviceWidth, deviceHeight));
    }

    /**
     * Walks the sizes in set order and returns the first that covers this view's width and height;
     * if none does, it returns the last one, and with a null or empty set it returns the view's
     * own size.
     */
    private Size chooseOptimalSize(SortedSet<Size> sizes) {
        int w = this.getWidth();
        int h = this.getHeight();
        Size result = new Size(w, h);

        if (sizes != null && !sizes.isEmpty()) {
            // 返回第一个不小于当前视图的尺寸，否则返回最后一个
            for (Size size : sizes) {
                result = size;
                if (w <= result.getWidth() && h <= result.getHeight()) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Rotation in degrees for both preview and pictures; ROTATION_0 and ROTATION_90 both map to
     * 90. A back camera with sensor orientation 90 gives (90-90+360)%360 = 0 at ROTATION_90 and
     * (90-270+360)%360 = 180 at ROTATION_270. Front cameras are mirrored: orientation 270 at 90
     * degrees gives (270+90)%360 = 0, then (360-0)%360 = 0.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();    //创建相机info对象，设置方向
        Camera.getCameraInfo(cameraPosition, info);
        int degrees = 0;
        if (mDisplayOrientation == Surface.ROTATION_0 || mDisplayOrientation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (mDisplayOrientation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (mDisplayOrientation == Surface.ROTATION_270) {
            degrees = 270;
        }
        int num = (degrees + 45) / 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Prepares and starts a recorder that is already configured, then starts the countdown; unlike
     * initRedio, it sets no sources and no output file.
     */
    protected void startRecording() {
        try {
            mRecorder.prepare();
            mRecorder.start();
            updateUIRecordingOngoing();
            mRecording = true;
        } catch (Exception e) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecording = false;
            }
            e.printStackTrace();
        }

    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    /**
     * Below API 11 the default profile is used at once; otherwise 720P is preferred, then 480P,
     * then the default.
     */
    public CamcorderProfile getBaseRecordingProfile() {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return getDefaultRecordingProfile();
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            return getDefaultRecordingProfile();
        }
    }

    /**
     * Tries QUALITY_HIGH, then QUALITY_LOW; when both are null, the exception thrown here is
     * caught in initRedio and reported as a failed start.
     */
    private CamcorderProfile getDefaultRecordingProfile() {

        CamcorderProfile profile;
        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (profile != null) {
            return profile;
        }

        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (profile != null) {
            return profile;
        }

        throw new RuntimeException("No quality level found");
    }

    /**
     * The recorder is reset, not released, so initRedio() reuses it; it only creates a new one
     * when mRecorder is null. The scan is run on the saved video file.
     */
    protected void stopRecording() {
        // stop() throws when no valid data was recorded, for example right after start; the
        // exception is only logged, so reset and the cleanup below still run.
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.reset();
        mRecording = false;
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
        // Adds the finished file to the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(context, new String[]{videoSavePath}, null, null);
        customHandler.removeCallbacks(updateTimerThread);    //停止计时器任务
    }

    public void setVideoStateListening(videoResult videoResult) {
        this.videoResult = videoResult;
    }

    /**
     * Every call in this class passes 0 as errcode; the boolean is true when recording started and
     * false when starting failed.
     */
    public interface videoResult {
        public void getResult(int errcode, boolean errorNo, String message);
    }

    public void setVideoTimeListening(TimeUpdateResult timeListening) {
        this.timeListening = timeListening;
    }

    public interface TimeUpdateResult {
        /**
         * @param finish true 倒计时结束 ，false。isn't
         * @param currentTime Str 00：00
         */
        public void getResult(boolean finish, String currentTime);
    }

    /**
     * 1 starts and 2 stops recording. Returns true only when that action was taken, so a start
     * while recording, a stop while idle, or any other value returns false.
     */
    public boolean toControl(int i) {
        if (i == 1) {
            if (!mRecording) {
                initRedio();
                return true;
            }
        } else if (i == 2) {
            if (mRecording) {
                stopRecording();
                return true;
            }
        }
        return false;
    }


    /**
     * Seconds left in the countdown, decremented by updateRecordingTime.
     */
    private int startTime = 0;
    /**
     * Bound to the looper of the thread that creates this view, which runs the countdown ticks.
     */
    private Handler customHandler = new Handler();

    /**
     * Reposts itself every second until stopRecording or surfaceDestroyed removes it.
     */
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {
            updateRecordingTime();
            customHandler.postDelayed(this, 1000);
        }

    };

    /**
     * Formats startTime as mm:ss, so 20 gives 00:20 and 75 gives 01:15. finish is true on the tick
     * where startTime is 1, shown as 00:01. startTime is decremented only when a listener is set.
     */
    private void updateRecordingTime() {
        int secs = startTime;

        int mins = secs / 60;
        secs = secs - (mins * 60);
        String updateTime = "" + String.format("%02d", mins) + ":"
                + String.format("%02d", secs);
        if (timeListening != null) {
            if ((startTime) == 1) {
                Log.i("hexy", "starttime-->true," + updateTime);
                timeListening.getResult(true, updateTime);
            } else {
                Log.i("hexy", "starttime-->false," + updateTime);
                timeListening.getResult(false, updateTime);
            }
            startTime--;
        }
    }

    /**
     * Resets the countdown to videoTime, reports the first value at once and schedules the next
     * tick one second later; with 20, the ticks show 00:20 down to 00:01 over 19 seconds.
     */
    public void updateUIRecordingOngoing() {
        startTime = videoTime;
        updateRecordingTime();
        customHandler.postDelayed(updateTimerThread, 1000);
    }
}
