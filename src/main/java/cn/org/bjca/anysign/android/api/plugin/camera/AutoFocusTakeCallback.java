/*
 * Runs when autofocus ends, whether or not it succeeded, and has the owner's camera preview take a
 * picture whose JPEG goes to the owner's picture-taken callback.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.hardware.Camera;

/**
 * 自动聚焦后的回调
 */
final class AutoFocusTakeCallback implements Camera.AutoFocusCallback {

	// 封装类型
	private PictureTaker owner;

	/**
	 * 构造注入
	 * 
	 * @param owner
	 *            封装类型
	 */
	AutoFocusTakeCallback(PictureTaker owner) {
		this.owner = owner;
	};

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {

		owner.cameraPreview.takePicture(null, null, owner.pictureTakenCallback);

	}
}
