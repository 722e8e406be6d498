package cn.org.bjca.anysign.android.api.plugin.camera;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 * 先自动聚焦再拍照的拍照器。
 */
public abstract class PictureTaker implements
		cn.org.bjca.anysign.android.api.plugin.camera.control.PictureTaker {

	// 未使用的拍照参数
	private PhotoObj photo;

	// 拍照完成后的回调
	Camera.PictureCallback pictureTakenCallback;

	// 自动聚焦后拍摄用的回调
	private Camera.AutoFocusCallback autoFocusCallback;

	// 调用者传入的拍照回调
	Camera.PictureCallback pictureCallback;

	// 相机预览
	CameraPreview cameraPreview;

	// 拍照的标志(true:拍照中,false:拍照完毕)
	boolean capturing = false;

	/**
	 * 构造注入
	 * 
	 * @param cameraPreview
	 *            相机预览
	 */
	protected PictureTaker(CameraPreview cameraPreview) {

		this.pictureTakenCallback = new PictureTakenCallback(this);

		this.autoFocusCallback = new AutoFocusTakeCallback(this);

		this.cameraPreview = cameraPreview;
	}

	/**
	 * Only one capture runs at a time. Calls made while capturing, or with no camera preview, are
	 * dropped silently. The photoObj argument is not used.
	 */
	@Override
	public final void takePicture(PhotoObj photoObj, Camera.PictureCallback jpegCallback) {

		if (this.cameraPreview  != null) {
			if (!this.capturing) {
				this.capturing = true;
				this.pictureCallback = jpegCallback;
				// Without autofocus the focus callback is called directly, so both paths shoot
				// through the same code.
				if (this.cameraPreview.autoFocusSupported)
					this.cameraPreview.autoFocus(null, autoFocusCallback);
				else
					autoFocusCallback.onAutoFocus(true, null);

			}
		}
	}
}
