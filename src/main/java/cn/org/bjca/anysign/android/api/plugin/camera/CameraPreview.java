/*
 * SurfaceView that owns one android.hardware.Camera while it is in a window: attaching opens the
 * camera and detaching releases it. Opening picks the first camera with the wanted facing, the
 * supported preview size nearest the wanted one, auto focus when it is offered, and the JPEG
 * quality. The preview starts only when both the camera and the surface exist, whichever comes
 * last, and onMeasure shrinks the view to the preview's aspect ratio. Faces found by the camera go
 * to the FaceDetectionListener, which is a FocusView when set through setFocusView.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraController;
import cn.org.bjca.anysign.android.api.plugin.camera.control.FaceDetectionListener;
import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览。加入窗口时打开相机，并通过 CameraResultListener.onCameraOpened 报告是否打开成功；
 * 离开窗口时释放相机。检测到的人脸交给 FocusView。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, CameraController, Camera.FaceDetectionListener {

	private Camera camera;

	/**
	 * Index of the open camera, or 0 when no camera faces the back.
	 */
	private int cameraId = 0;

	private boolean useFrontCam;

	private final int wantedWidth;

	private final int wantedHeight;

	private final int quality;

	/**
	 * Preview size chosen at the last open; it is 0 until then, and onMeasure uses the specs
	 * unchanged.
	 */
	private int previewWidth;

	private int previewHeight;

	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview itself only
	 * while this is set.
	 */
	private boolean surfaceReady = false;

	/**
	 * 相机是否支持自动对焦
	 */
	public boolean autoFocusSupported = false;

	private CameraResultListener captureResultCallback;

	private FaceDetectionListener faceDetectionListener;

	public CameraPreview(Context context, int width, int height, boolean useFrontCam, int quality) {
		super(context);
		this.wantedWidth = width;
		this.wantedHeight = height;
		this.useFrontCam = useFrontCam;
		this.quality = quality;
		getHolder().addCallback(this);
	}

	public void setCaptureResultCallback(CameraResultListener callback) {
		this.captureResultCallback = callback;
	}

	public void setFocusView(FocusView focusView) {
		setFaceDetectionListener(focusView);
	}

	@Override
	public void setFaceDetectionListener(FaceDetectionListener listener) {
		this.faceDetectionListener = listener;
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	public int getCameraId() {
		return cameraId;
	}

	@Override
	public int getPreviewWidth() {
		return previewWidth;
	}

	@Override
	public int getPreviewHeight() {
		return previewHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The result is reported even on failure, so the listener learns of a missing or busy
		// camera.
		boolean opened = openCamera();
		if (captureResultCallback != null) {
			captureResultCallback.onCameraOpened(opened);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseCamera();
		super.onDetachedFromWindow();
	}

	/**
	 * 切换前后摄像头
	 * @return 切换成功返回 true；失败时恢复原摄像头
	 */
	public boolean switchCamera(boolean front) {
		boolean old = useFrontCam;
		// Released first, so the open below starts with no camera held.
		releaseCamera();
		useFrontCam = front;
		if (openCamera()) {
			if (captureResultCallback != null) {
				captureResultCallback.onCameraOpened(true);
			}
			return true;
		}
		// On failure the old facing is reopened; that result is not checked, so camera may stay
		// null.
		useFrontCam = old;
		openCamera();
		return false;
	}

	private boolean openCamera() {
		int facing = useFrontCam ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int id = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
				break;
			}
		}
		// No front camera fails the open; no back camera falls back to camera 0.
		if (id < 0 && useFrontCam) {
			return false;
		}
		try {
			cameraId = id < 0 ? 0 : id;
			camera = Camera.open(cameraId);
			Camera.Parameters params = camera.getParameters();
			// A null size, from no list or an empty one, keeps the wanted size for layout and
			// leaves the camera's default preview size.
			Camera.Size size = closestSize(params.getSupportedPreviewSizes(), wantedWidth, wantedHeight);
			if (size != null) {
				params.setPreviewSize(size.width, size.height);
				previewWidth = size.width;
				previewHeight = size.height;
			} else {
				previewWidth = wantedWidth;
				previewHeight = wantedHeight;
			}
			List<String> modes = params.getSupportedFocusModes();
			// Auto focus is set only if the camera lists it; autoFocus checks this flag before
			// focusing.
			autoFocusSupported = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			if (autoFocusSupported) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			params.setJpegQuality(quality);
			camera.setParameters(params);
			if (surfaceReady) {
				startPreview();
			}
			// A new preview size changes the ratio that onMeasure uses, so the layout runs again.
			requestLayout();
			return true;
		} catch (Exception e) {
			AnySignLogger.w("camera could not be opened: " + e.getMessage());
			releaseCamera();
			return false;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.setFaceDetectionListener(null);
				camera.stopPreview();
			} catch (Exception e) {
				AnySignLogger.w(e.getMessage());
			}
			camera.release();
			camera = null;
		}
	}

	private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size best = null;
		int distance = Integer.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// The distance is the sum of the width and height differences: for a wanted
				// 1280x720, 1280x768 scores 48 and 1024x768 scores 304, so 1280x768 wins; ties
				// keep the earlier size.
				int d = Math.abs(s.width - width) + Math.abs(s.height - height);
				if (d < distance) {
					best = s;
					distance = d;
				}
			}
		}
		return best;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (previewWidth > 0 && previewHeight > 0 && width > 0 && height > 0) {
			// Compares the aspect ratios by cross-multiplying and shrinks the side that is too
			// long: in a 1000x1000 space with a 640x480 preview, 480000 is not more than 640000,
			// so the height becomes 1000*480/640 = 750.
			if (width * previewHeight > height * previewWidth) {
				width = height * previewWidth / previewHeight;
			} else {
				height = width * previewHeight / previewWidth;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// The flag clears first, so a camera opened with no surface does not start a preview.
		stopPreview();
	}

	@Override
	public void startPreview() {
		if (camera != null) {
			try {
				// The holder is attached on every start, so a surface created again is picked up.
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			} catch (Exception e) {
				AnySignLogger.w("preview could not be started: " + e.getMessage());
			}
		}
	}

	@Override
	public void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				AnySignLogger.w(e.getMessage());
			}
		}
	}

	@Override
	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutter, raw, jpeg);
		}
	}

	/**
	 * 对焦，focusRect 为 null 时由相机选择对焦区域
	 * @return 对焦已开始返回 true
	 */
	@Override
	public boolean autoFocus(Rect focusRect, Camera.AutoFocusCallback callback) {
		if (camera == null || !autoFocusSupported) {
			return false;
		}
		try {
			if (focusRect != null) {
				Camera.Parameters params = camera.getParameters();
				// Focus areas are set only if the camera supports any, and otherwise it focuses
				// where it chooses; the Rect goes in as given, so it must already be in the
				// camera's -1000 to 1000 area coordinates.
				if (params.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> areas = new ArrayList<Camera.Area>();
					areas.add(new Camera.Area(focusRect, 1000));
					params.setFocusAreas(areas);
					camera.setParameters(params);
				}
			}
			// Cancels any running focus first, so the new callback is the one that reports.
			camera.cancelAutoFocus();
			camera.autoFocus(callback);
			return true;
		} catch (Exception e) {
			AnySignLogger.w("auto focus failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 相机支持时开始人脸检测
	 */
	public void startFaceDetection() {
		if (camera != null) {
			try {
				// Detection starts only if the camera reports it can find at least one face.
				if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
					camera.setFaceDetectionListener(this);
					camera.startFaceDetection();
				}
			} catch (Exception e) {
				AnySignLogger.w("face detection could not be started: " + e.getMessage());
			}
		}
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		if (faceDetectionListener != null) {
			faceDetectionListener.onFacesDetected(faces);
		}
	}
}
