/*
 * Shows a legacy Camera preview on its own surface, resizes and rotates the parent FrameLayout to
 * fit it, and records MPEG-4 video with MediaRecorder while a per-second countdown runs. When the
 * surface is created, a4Size fills the size maps, picks the preview and picture sizes and starts
 * the preview; sizeChange and change later reconfigure or swap the camera through the same fields.
 * toControl drives initRedio and stopRecording, which share mRecorder, mRecording and
 * videoSavePath. The system audio stream is muted while recording and unmuted by stopRecording or
 * by a failed start.
 */
package com.dratetro.DigitalTrust.camera;

import android.annotation.SuppressLint;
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

import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.SortedSet;

/**
 * The preview starts only once the surface exists, so callers build this view with an already
 * opened Camera and a parent whose layout params are RelativeLayout params.
 */
public class CameraVideoPreviewlands extends SurfaceView implements SurfaceHolder.Callback{

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private MediaRecorder mRecorder;
	public int cameraPosition = 0;// 0后置 1前置
	/**
	 * Length of a recording in seconds: it becomes the recorder's maximum duration (20 gives 20000
	 * ms) and the starting value of the countdown.
	 */
	private int videoTime=20;
	public boolean isUILoading=true;
	/**
	 * Seconds left in the countdown, counted down once per second by updateRecordingTime.
	 */
	private int startTime = 0;
	private Handler customHandler = new Handler();
	private videoResult videoResult;//开启录制的返回状态
	private TimeUpdateResult timeListening;//时间变化状态返回是否是录制的最后1s
	private boolean mRecording;
	private String videoSavePath;//保存路径

	private AspectRatio mAspectRatio;
	/**
	 * Holds a Surface.ROTATION_* constant read from the window, not a number of degrees;
	 * getDisplayOrientation maps it to degrees.
	 */
	private int mDisplayOrientation;
	private int deviceWidth;
	private int deviceHeight;
	private Size previewSize;
	private Size pictureSize;
	private boolean isPreview;
	private Context context;
	private FrameLayout mPreviewLayout;
	/**
	 * Both maps are keyed by aspect ratio and hold sizes long side first, filled in a4Size and
	 * read again by a3Size.
	 */
	private final SizeMap mPreviewSizes = new SizeMap();
	private final SizeMap mPictureSizes = new SizeMap();

	/**
	 * The context is cast to Activity here and in later methods, so it must be an Activity.
	 */
	public CameraVideoPreviewlands(Context context, Camera camera,
			FrameLayout mPreviewLayout) {
		super(context);
		this.context = context;
		mCamera = camera;
		mHolder = getHolder();
		this.mPreviewLayout = mPreviewLayout;
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 获取手机屏幕的方向
		mDisplayOrientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		//设置默认宽高比
		mAspectRatio = AspectRatio.of(9, 16);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Sizing, parameter setup and the first startPreview all happen here, once the surface is
		// ready to take frames.
		a4Size(holder);
	}

	/**
	 * Leaves mRecorder null in every path; if stop throws, the old recorder is released and a
	 * fresh instance is created so that the shared release below has something to release.
	 */
	private void stop() {
		if (mRecorder != null) {
			try{
				mRecorder.stop();
			}catch(Exception e){
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				mRecorder = new MediaRecorder();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
	/***
	 * 录制视频
	 */
	private void initRecorder() {
		// Order matters for MediaRecorder: the camera is unlocked and attached, sources are set,
		// the profile comes before the size and frame rate, and the output file and preview
		// surface come before prepare and start.
		try {
			//屏蔽声音
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			// The legacy camera has to be unlocked before MediaRecorder can take it over through
			// setCamera.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);

			// 设置录音源
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			// 设置视频输入源
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// 获取CamcorderProfile实例.
			CamcorderProfile mProfile = getBaseRecordingProfile();
			// The chosen profile's container and codecs are overwritten, so only its remaining
			// settings such as bit rates come from the quality level.
			mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			mRecorder.setProfile(mProfile);

			// 设置录制视频宽高
			mRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
			// 设置视频显示画面
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			// 设置视频帧速率，必须在setProfile（）之后调用
			mRecorder.setVideoFrameRate(30);
			//设置记录会话的最大持续时间（毫秒）
			mRecorder.setMaxDuration(videoTime* 1000);
			String path = null;
			path = FileUtil.getSDPath()+"/WisdomSeal/Video";
			// Creates every missing directory along the path one level at a time; for a path
			// starting with "/" the first segment is empty, so the prefixes go "/", "/a/", "/a/b/"
			// and so on.
			String[] biao = path.split("/");
			String pp="";
			for(int i=0;i<biao.length;i++){
				pp+=biao[i]+"/";
				if(!new File(pp).exists()){
					new File(pp).mkdir();
				}
			}

			if (path != null) {

				videoSavePath = new File(path)+ "/" + TimeUtils.getCurrentTime() + "_videotemp.mp4";
				// 输出文件设置
				mRecorder.setOutputFile(videoSavePath);
				// The hint is fixed at 270 degrees whichever camera is active.
				int rotation = 270;
				mRecorder.setOrientationHint(rotation);
				mRecorder.prepare();
				mRecorder.start();

				// Reports a successful start; type is 0 in every call made by this class.
				if (videoResult != null) {
					videoResult.getResult(0, true, "");
				}
				// Starts the countdown before mRecording is set, and only when isUILoading is
				// still true.
				updateUIRecordingOngoing();
				mRecording = true;
				// 错误监听
				mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
					}
				});
				//时长监听
				mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder recorder, int what,
									   int extra) {
						// 800 is MediaRecorder's info code for reaching the maximum duration set
						// above, so a recording ends on its own after videoTime seconds.
						if (what == 800) {//达到时长要求后结束录制
							stopRecording();
						}
					}
				});
			}
		}catch(Exception e){
			// On any failure the system stream is unmuted again, the recorder is detached and
			// released, and the listener is told that the start failed.
			MyLog.e("initRedio:"+e.getMessage());
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
			if(mRecorder!=null){
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.setPreviewDisplay(null);
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
				mRecording = false;
			}
			if (videoResult != null) {
				videoResult.getResult(0, false, "");
			}
			e.printStackTrace();
		}
	}

	/**
	 * Both branches record with a fresh MediaRecorder; an existing one is first stopped and
	 * released by stop().
	 */
	public void initRedio(){
		if(mRecorder==null){
			mRecorder = new MediaRecorder();
			initRecorder();
		}else{
			stop();
			mRecorder = new MediaRecorder();
			initRecorder();
		}
	}
	/**
	 * Rotates the parent by 90 degrees and sizes it from the preview's short/long ratio;
	 * deviceWidth must already be set by getDeviceAspectRatio.
	 */
	private void setViewGroup() {
		mPreviewLayout.setRotation(90);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mPreviewLayout
				.getLayoutParams();
		// Integer division runs before the 0.73 factor: a 1280x720 preview on a 1080 wide device
		// gives 720*1080/1280 = 607, then 607*0.73 = 443.11, stored as 443, with width 1080*0.65 =
		// 702.
		double a = previewSize.getHeight()*deviceWidth/previewSize.getWidth()*0.73;
		double b = deviceWidth*0.65;
		layoutParams1.height = (int)  a ;
		layoutParams1.width = (int)  b ;
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT); //居中
		mPreviewLayout.setLayoutParams(layoutParams1);
		mPreviewLayout.measure(layoutParams1.width, layoutParams1.height);
	}

	private void setViewGroupA3(int height) {
		mPreviewLayout.setRotation(90);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mPreviewLayout
				.getLayoutParams();
		layoutParams1.height = height;
		// Integer arithmetic again comes first: a 1024x768 preview at height 800 gives
		// 1024*800/768 = 1066, then 1066*0.83 = 884.78, stored as 884.
		int width = (int) (previewSize.getWidth()*height/previewSize.getHeight()*0.83);
		layoutParams1.width = width;
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL); //水平居中
		mPreviewLayout.setLayoutParams(layoutParams1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Skips the restart when there is no surface or the camera was released after a failed
		// setup.
		if (holder.getSurface() == null || mCamera == null) {
			return;
		}
		mCamera.stopPreview();
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// An ongoing recording is stopped, then any remaining recorder is released with the surface.
		holder.removeCallback(this);
		if(mRecording){
			stopRecording();
		}
		if(mRecorder!=null){
			mRecorder.release();
			mRecorder = null;
		}
	}
	/**
	 * 切换前后摄像头
	 *
	 * @return 切换后的相机
	 */
	public Camera change() {
		// Opens the first camera whose facing is the opposite of cameraPosition and hands it back;
		// if none is found, the current camera is returned unchanged.
		Camera.CameraInfo info = new Camera.CameraInfo();
		int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (cameraPosition == 0) {
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(i);
					try {
						mCamera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The window rotation is read again and cameraPosition is flipped before
					// getDisplayOrientation runs, because that method reads both.
					mDisplayOrientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
					cameraPosition = 1;
					mCamera.setDisplayOrientation(getDisplayOrientation());
					mCamera.startPreview();
					break;
				}
			} else {
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(i);
					try {
						mCamera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mDisplayOrientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
					cameraPosition = 0;
					mCamera.setDisplayOrientation(getDisplayOrientation());
					mCamera.startPreview();
					break;
				}
			}
		}
		return mCamera;
	}
	/**
	 * 规格修改
	 *
	 * @return 当前相机
	 */
	public Camera sizeChange(boolean what) {
		// true switches to the 800:600 sizes through a3Size and false repeats the screen-ratio
		// setup; the camera returned may be null if that setup failed and released it.
		mCamera.stopPreview();
		if(what){
			a3Size();
		}else{
			a4Size(mHolder);
		}
		return mCamera;
	}
	private void a4Size(SurfaceHolder holder){
		try {
			//计算当前设备的宽高比
			mAspectRatio = getDeviceAspectRatio((Activity) context);
			//设置预览方向
			mCamera.setDisplayOrientation(getDisplayOrientation());
			Camera.Parameters parameters = mCamera.getParameters();
			// 尺寸统一按长边在前保存
			mPreviewSizes.clear();
			for(Camera.Size size : parameters.getSupportedPreviewSizes()){
				int width=Math.min(size.width, size.height);
				int height = Math.max(size.width, size.height);
				mPreviewSizes.add(new Size(height, width));
			}
			mPictureSizes.clear();
			for (Camera.Size size : parameters.getSupportedPictureSizes()) {
				int width=Math.min(size.width, size.height);
				int height = Math.max(size.width, size.height);
				mPictureSizes.add(new Size(height, width));
			}
			// a screen ratio that no preview size has takes the nearest one the camera has
			mAspectRatio = mPreviewSizes.closest(mAspectRatio);
			previewSize = chooseOptimalSize(mPreviewSizes.sizes(mAspectRatio));
			//尺寸多于一个时去掉最大的，再取最后一个尺寸
			SortedSet<Size> ratioPictureSizes = mPictureSizes.sizes(mAspectRatio);
			boolean noRatioPictureSize = ratioPictureSizes == null || ratioPictureSizes.isEmpty();
			Size currentPictureSize = new Size(parameters.getPictureSize().width, parameters.getPictureSize().height);
			// With several sizes for the ratio, the last entry is dropped and the new last one is
			// used (the largest is skipped, per the note above); a single size is used as is.
			if (mPreviewSizes.sizes(mAspectRatio).size() > 1) {
				mPreviewSizes.sizes(mAspectRatio).remove(mPreviewSizes.sizes(mAspectRatio).last());
				if (!noRatioPictureSize && ratioPictureSizes.size() > 1) {
					ratioPictureSizes.remove(ratioPictureSizes.last());
				}
				previewSize = mPreviewSizes.sizes(mAspectRatio).last();
				// When the camera has no picture size with this ratio, the camera's current
				// picture size is kept.
				pictureSize = noRatioPictureSize ? currentPictureSize : ratioPictureSizes.last();
			} else {
				previewSize = mPreviewSizes.sizes(mAspectRatio).first();
				pictureSize = noRatioPictureSize ? currentPictureSize : ratioPictureSizes.first();
			}

			//调整预览尺寸之后重新设置预览大小
			setViewGroup();

			parameters.setPreviewSize(previewSize.getWidth(),
					previewSize.getHeight());
			parameters.setPictureSize(pictureSize.getWidth(),
					pictureSize.getHeight());
			parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片输出的格式
			parameters.setRotation(getDisplayOrientation());// 设置照片的旋转角

			// 通过setParameters()管理参数的变化
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreview = true;
		} catch (Exception e) {
			// Any failure releases the camera and nulls it, so surfaceChanged and later calls see
			// no camera.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Log.e("CameraPreview", "\u76f8\u673a\u9884\u89c8\u9519\u8bef: " + e.getMessage());
		}
	}
	private void a3Size() {
		try {
			//使用4:3的宽高比
			mAspectRatio = AspectRatio.of(800,600);
			//设置预览方向
			mCamera.setDisplayOrientation(getDisplayOrientation());
			Camera.Parameters parameters = mCamera.getParameters();
			// Reads sizes filled by an earlier a4Size, so a4Size must have run first.
			previewSize = mPreviewSizes.sizes(mAspectRatio).last();
			pictureSize = mPictureSizes.sizes(mAspectRatio).last();
			//调整预览尺寸之后重新设置预览大小
			setViewGroupA3(800);

			parameters.setPreviewSize(previewSize.getWidth(),
					previewSize.getHeight());
			// The picture size is passed long side first whatever order the stored size has.
			parameters.setPictureSize(Math.max(pictureSize.getWidth(),pictureSize.getHeight()),
					Math.min(pictureSize.getWidth(),pictureSize.getHeight()));
			parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片输出的格式
			parameters.setRotation(getDisplayOrientation());// 设置照片的旋转角

			// 通过setParameters()管理参数的变化
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			isPreview = true;
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Log.e("CameraPreview", "\u76f8\u673a\u9884\u89c8\u9519\u8bef: " + e.getMessage());
		}
	}
	//选择当前设备的长宽比
	private AspectRatio getDeviceAspectRatio(Activity context){
		// Takes the size of the decor view, which is 0 by 0 if the window has not been laid out
		// yet.
		deviceWidth = context.getWindow().getDecorView().getWidth();
		deviceHeight = context.getWindow().getDecorView().getHeight();
		return AspectRatio.of(Math.max(deviceWidth,deviceHeight),Math.min(deviceWidth,deviceHeight));
	}

	//选择适合当前屏幕规格的尺寸，没有合适的则取最后一个
	private Size chooseOptimalSize(SortedSet<Size> sizes){
		// Walks the sizes in the set's order and returns the first one that is at least the view's
		// width and height, else the last one visited; for a 1000x500 view and {800x450, 1280x720}
		// it returns 1280x720, and for a null or empty set it returns the view's own size.
		int desiredWidth = getWidth();
		int desiredHeight = getHeight();
		Size result = new Size(desiredWidth,desiredHeight);
		if (null == sizes || sizes.isEmpty()) return result;
		for(Size size : sizes){
			result = size;
			if(desiredWidth <= size.getWidth() && desiredHeight <= size.getHeight()){
				return size;
			}
		}
		return result;
	}
	/**
	 * 获取相机转向相对于屏幕的旋转角
	 */
	private int getDisplayOrientation() {
		int degrees = 0;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		// cameraPosition (0 or 1) is passed as the camera id.
		Camera.getCameraInfo(cameraPosition, info);

		switch (mDisplayOrientation) {
			case Surface.ROTATION_0:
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

		// Rounds to the nearest multiple of 90; for example ROTATION_0 maps to 90 and stays 90. A
		// back camera mounted at 90 then gets (90 - 90 + 360) % 360 = 0, and a front camera
		// mounted at 270 gets (270 + 90) % 360 = 0, mirrored to (360 - 0) % 360 = 0.
		degrees = (degrees + 45) / 90 * 90;
		int displayOrientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (info.orientation + degrees) % 360;
			displayOrientation = (360 - degrees) % 360;
		} else {
			displayOrientation = (info.orientation - degrees + 360) % 360;
		}
		return displayOrientation;
	}
	/**
	 * Uses an existing, already configured recorder; the same prepare, start and countdown steps
	 * also run inside initRecorder.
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

	//基础配置
	@SuppressLint("NewApi")
	public CamcorderProfile getBaseRecordingProfile() {
		// Prefers 720p, then 480p, and otherwise falls back to the default profile.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return getDefaultRecordingProfile();
		} else {
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
				return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			} else {
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
					return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
				} else {
					return getDefaultRecordingProfile();
				}
			}
		}
	}

	//默认配置
	private CamcorderProfile getDefaultRecordingProfile() {
		// Tries the high quality level and then the low one; if neither exists, the
		// RuntimeException lands in initRecorder's catch.
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		if (profile != null) {
			return profile;
		}
		profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		if (profile == null) {
			throw new RuntimeException("No quality level found");
		}
		return profile;
	}
	//停止录制
	public void stopRecording(){
		// Cleared first so that toControl stops treating the recording as active even if stop
		// throws.
		mRecording = false;
		if(mRecorder!=null){
			try {
				MyLog.d("=========\u505c\u6b62\u5f55\u5236============");
				// Listeners are detached before stop so the duration callback cannot call back in
				// while the recorder is shutting down.
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.setPreviewDisplay(null);
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}catch (IllegalStateException e) {
				Log.i(">>", Log.getStackTraceString(e));
			}catch (RuntimeException e) {
				Log.i(">>", Log.getStackTraceString(e));
			}catch (Exception e) {
				Log.i(">>", Log.getStackTraceString(e));
			}finally {
				// Runs when stop threw, so the recorder is still released and nulled.
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
			}
		}
		//录制结束刷新本地视频
		String path = FileUtil.getSDPath()+"/WisdomSeal/Video";
		// Scans the recorded file so it shows up in the media store.
		MediaScannerConnection.scanFile(context, new String[]{videoSavePath}, null, null);
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);

		// Ends the countdown loop that updateTimerThread keeps posting.
		customHandler.removeCallbacks(updateTimerThread);
	}
	public void setVideoStateListening(videoResult videoResult){
		this.videoResult=videoResult;
	}
	public void setVideoTimeListening(TimeUpdateResult timeListening){
		this.timeListening=timeListening;
	}

	public void startVideoRecord() {
		// Clearing isUILoading means recordings started through these two methods run without the
		// countdown in updateUIRecordingOngoing.
		isUILoading = false;
		toControl(1);
	}

	public void stopVideoRecord() {
		isUILoading = false;
		toControl(2);
	}
	//调节焦距
	public void setZoom(int i) {
		try{
			Camera.Parameters parameters;
			if (mCamera != null) {
				parameters = mCamera.getParameters();
				MyLog.e("parameters.getMaxZoom():"+parameters.getMaxZoom());
				if (parameters != null) {
					if (parameters.isZoomSupported()) {
						// i is a percentage of the maximum zoom: with a maximum of 60, i = 50
						// gives 60*50/100 = 30.
						parameters.setZoom(parameters.getMaxZoom() * i / 100);
						mCamera.setParameters(parameters);
					}
				}
			}
		}catch (Exception e) {
			MyLog.e("setZoom:"+e);
		}
	}

	/**
	 * 1开始录像，2停止录像；返回true表示执行了对应操作
	 */
	public boolean toControl(int action) {
		// Returns false when the requested state already holds or when action is neither 1 nor 2.
		if (action == 1) {
			if (!mRecording) {
				MyLog.d("=========initRecorder\u5f00\u59cb\u5f55\u5236============");
				//开始录像
				initRedio();
				return true;
			}
		} else if (action == 2) {
			//点击停止，停止录像
			if (mRecording) {
				//停止录像
				stopRecording();
				return true;
			}
		}
		return false;
	}
	public interface TimeUpdateResult {
		/**
		 * isfinal is true only for the report made when one second is left.
		 */
		void getResult(boolean isfinal,String time);
	}
	public interface videoResult {
		void getResult(int type, boolean what, String name);
	}
	/**
	 * Reposts itself every 1000 ms until stopRecording removes it.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run() {
			updateRecordingTime();
			customHandler.postDelayed(this, 1000);
		}
	};
	//更新时间
	private void updateRecordingTime() {
		String time;
		// Formats the remaining seconds as mm:ss: 20 gives "00:20", and 75 gives mins 1 and secs
		// 15, so "01:15".
		int mSecs = (startTime);
		int mins = mSecs / 60;
		mSecs = mSecs - (mins * 60);
		time = String.format("%02d", mins) + ":"
				+ String.format("%02d", mSecs);

		if (timeListening != null) {
			if(startTime==1){
				Log.i("hexy","starttime-->true,"+time);
				timeListening.getResult(true, time);
			}else{
				Log.i("hexy","starttime-->false,"+time);
				timeListening.getResult(false, time);
			}
			// The counter goes down only while a time listener is set.
			startTime--;
		}
	}
	//开始录制倒计时
	public void updateUIRecordingOngoing() {
		if (isUILoading) {
			// Shows the full time at once, then the posted runnable reports again every second.
			startTime = videoTime;
			updateRecordingTime();
			customHandler
					.postDelayed(updateTimerThread, 1000);
		} else {
			return;
		}
	}
}
