/*
 * Transparent view that hosts the focus and face overlays, draws them, handles tap-to-focus and
 * updates face boxes. The overlays are created later by a posted FocusViewInitializer, so the
 * overlay list stays empty until that runs. The low byte of focusState holds idle or focusing. A
 * touch-up while idle with a camera attached centres and animates the focus rectangle and asks the
 * controller to focus there, and FocusCallback clears that byte when focus ends. Each onDraw
 * schedules another redraw of the overlays' combined bounds after 33 ms.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraController;
import cn.org.bjca.anysign.android.api.plugin.camera.control.FaceDetectionListener;
import cn.org.bjca.anysign.android.api.plugin.camera.control.FocusRectDrawer;

import java.util.ArrayList;

/**
 * 集成聚焦和人脸识别功能的覆盖层。
 */
public final class FocusView extends View implements FaceDetectionListener {

	/**
	 * 不透明。
	 */
	private static final int ALPHA_OPAQUE = 255;

	/**
	 * 聚焦重绘的延时（毫秒）。
	 */
	private static final int REDRAW_DELAY_MS = 33;

	/**
	 * 默认的频率。
	 */
	private static final int DEFAULT_INTERVAL = 30;

	/**
	 * 正在聚焦的标识。
	 */
	private static final int FOCUSING_FLAG = 1;

	/**
	 * 聚焦的状态。
	 */
	int focusState = 0;

	/**
	 * 闲置的标识。
	 */
	private static final int IDLE_FLAG = 0;

	/**
	 * 覆盖层。
	 */
	ArrayList<FocusRectDrawer> overlays = new ArrayList<FocusRectDrawer>();

	/**
	 * 聚焦盖子。
	 */
	FocusRectOverlay focusOverlay;

	/**
	 * 人脸标记盖子。
	 */
	FaceRectOverlay faceOverlay;

	/**
	 * 内部使用的相机对象。
	 */
	private CameraController cameraController;

	/**
	 * 矩形句柄。
	 */
	private Rect dirtyRect = new Rect();

	/**
	 * 初始化构造器。
	 * 
	 * @param context
	 *            android上下文。
	 */
	public FocusView(Context context) {
		super(context);
		this.init();
	}

	@SuppressWarnings("unused")
	private FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	@SuppressWarnings("unused")
	private FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	/**
	 * 根据初始化盖子。
	 */
	private void init() {
		// Posting defers overlay creation until the view's queue runs it, so the overlays are
		// sized from the width and height at that time.
		this.post(new FocusViewInitializer(this));
	}

	/**
	 * 触发聚焦。
	 */
	private void triggerFocus() {
		this.cameraController.autoFocus(FocusRectOverlay.getDefaultRect(),
				new FocusCallback(this));
	}

	/**
	 * 注入软件控制的相机。
	 * 
	 * @param controller
	 *            相机控制。
	 */
	@Override
	public final void attachCamera(CameraController controller) {
		this.cameraController = controller;
	}

	/**
	 * 人脸检测监听器回调。
	 */
	@Override
	public final void onFacesDetected(Camera.Face[] faces) {
		if (this.faceOverlay != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// This assumes the controller is a CameraPreview; any other CameraController
			// implementation throws ClassCastException here.
			Camera.getCameraInfo(((CameraPreview) this.cameraController).getCameraId(),
					info);
			// Front-camera frames are mirrored, so the face boxes are flipped to match.
			boolean isFront = true;
			if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
				isFront = false;
			}
			this.faceOverlay.updateFaces(faces, isFront);
			this.invalidate();
		}
	}

	/**
	 * 可绘制。
	 */
	@Override
	protected final void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Rect dirty = this.dirtyRect;
		// Emptied first so the union covers only the bounds that this pass's overlays return.
		dirty.setEmpty();
		ArrayList<FocusRectDrawer> overlays = this.overlays;
		for (int i = 0, s = overlays.size(); i < s; ++i) {
			Rect bound = overlays.get(i).drawFocusRect(canvas);
			if (bound != null) {
				dirty.union(bound);
			}
		}
		// Scheduling another invalidate of the dirty area from inside onDraw keeps the animations
		// running at roughly 30 frames per second.
		this.postInvalidateDelayed(FocusView.REDRAW_DELAY_MS, dirty.left,
				dirty.top, dirty.right, dirty.bottom);
	}

	/**
	 * 触摸事件，
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			int x = Math.round(event.getX());
			int y = Math.round(event.getY());

			// A tap that arrives before FocusViewInitializer has run finds focusOverlay null.
			if ((this.focusState & 0xff) == FocusView.IDLE_FLAG
					&& this.cameraController != null) {
				// & binds before |, so the low byte is cleared, set to FOCUSING_FLAG, and the
				// higher bits are kept.
				this.focusState = this.focusState & ~0xff | FOCUSING_FLAG;
				this.focusOverlay.centerAt(x, y);
				this.focusOverlay.showFocusRect();
				// defaultRect has just been moved by centerAt, so the area passed to the
				// controller is the tapped rectangle in view pixels.
				this.cameraController.autoFocus(
						FocusRectOverlay.getDefaultRect(), new FocusCallback(
								this));
			}
			break;
		default:
		}

		this.invalidate();
		// Every touch is consumed and triggers a redraw, even when no focus was started.
		return true;
	}
}
