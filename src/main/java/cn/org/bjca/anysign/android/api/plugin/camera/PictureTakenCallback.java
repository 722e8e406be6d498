/*
 * After a capture, restarts the camera preview, which stops when a picture is taken. Passes the
 * JPEG bytes to the caller's callback when one was given, then clears the capturing flag so
 * PictureTaker accepts the next request.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;

/**
 * 拍照后的回调
 */
final class PictureTakenCallback implements Camera.PictureCallback {

	// 封装类
	private PictureTaker owner;

	/**
	 * 构造注入
	 * 
	 * @param owner
	 *            封装类
	 */
	PictureTakenCallback(PictureTaker owner) {
		this.owner = owner;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {

		owner.cameraPreview.getCamera().startPreview();

		if (owner.pictureCallback != null) {
			owner.pictureCallback.onPictureTaken(data, owner.cameraPreview
					.getCamera());
		}
		owner.capturing = false;
	}

}
