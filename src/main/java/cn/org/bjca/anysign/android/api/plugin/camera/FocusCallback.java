package cn.org.bjca.anysign.android.api.plugin.camera;

import android.hardware.Camera;

/**
 * 聚焦标识的回调。
 */
final class FocusCallback implements Camera.AutoFocusCallback {
	/**
	 * 内部的包装类型。
	 */
	private FocusView view;

	/**
	 * 聚焦回调的构造器。
	 * 
	 * @param view
	 *            包装的类型。
	 */
	FocusCallback(FocusView view) {
		this.view = view;
	}

	/**
	 * 自动聚焦回调。
	 * 
	 * @param success
	 *            是否成功。
	 * @param camera
	 *            相机对象。
	 */
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		view.focusOverlay.showResult(success);
		// Returns to idle so the next tap can focus again. Bits above the low 8 are kept.
		view.focusState = view.focusState & ~0xff;
	}
}
