/*
 * Creates the focus overlay, then the face overlay, each sized to the view's current width and
 * height. Each is stored on the view and appended to its overlay list, so the focus rectangle is
 * drawn first.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import java.util.ArrayList;

/**
 * 聚焦视图的初始化。
 */
final class FocusViewInitializer implements Runnable {
	/**
	 * 包装的类型。
	 */
	private FocusView view;

	/**
	 * 构造器。
	 * 
	 * @param view
	 *            聚焦的视图对象。
	 */
	FocusViewInitializer(FocusView view) {
		this.view = view;
	}

	/**
	 * 执行逻辑。
	 */
	@Override
	public final void run() {

		int width = view.getWidth();
		int height = view.getHeight();

		// 添加聚焦的盖子
		view.overlays.add(view.focusOverlay = new FocusRectOverlay(width,
				height));
		// 添加人脸标记的盖子
		view.overlays.add(view.faceOverlay = new FaceRectOverlay(width, height));
	}
}
