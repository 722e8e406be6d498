package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.plugin.camera.control.FlashControl;

final class CaptureResultCallback implements FlashControl {
	private CameraActivity activity;

	CaptureResultCallback(CameraActivity activity) {
		this.activity = activity;
	}


	/**
	 * Auto-focus switching is ignored here.
	 */
	@Override
	public final void setAutoFocusEnabled(boolean enable) {
		// do nothing
	}

	@Override
	public final void setFlashEnabled(boolean enable) {
		// True means the camera is ready. False reports ERROR_TAKEPIC_CAMERA_INIT_FAILED and
		// closes the activity.
		if (enable) {
			activity.onCameraReady();
		} else {
			activity.setResult(SignPluginAPI.ERROR_TAKEPIC_CAMERA_INIT_FAILED);
			CameraActivity.notifyCameraResult(false);
			activity.finish();
		}
	}
}
