/*
 * Reacts to the camera open result: success hands control to onCameraReady, failure sets
 * ERROR_TAKEPIC_CAMERA_INIT_FAILED, reports false and closes the activity.
 */
package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;

final class CaptureResultCallback implements CameraResultListener {
	private CameraActivity activity;

	CaptureResultCallback(CameraActivity activity) {
		this.activity = activity;
	}


	/**
	 * The end of a capture is ignored here.
	 */
	@Override
	public final void onCaptureFinished(boolean success) {
		// do nothing
	}

	@Override
	public final void onCameraOpened(boolean opened) {
		if (opened) {
			activity.onCameraReady();
		} else {
			// setResult must come before finish for the code to reach the caller.
			activity.setResult(SignPluginAPI.ERROR_TAKEPIC_CAMERA_INIT_FAILED);
			CameraActivity.notifyCameraResult(false);
			activity.finish();
		}
	}
}
