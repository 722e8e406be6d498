/*
 * When a focus attempt ends, takes the picture through the preview controller whatever the
 * outcome, handing the image to the activity's pictureCallback.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	private final CameraPreview controller;
	private CameraActivity activity;

	AutoFocusListener(CameraActivity activity, CameraPreview controller) {
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		controller.takePicture(null, null, activity.pictureCallback);
	}
}
