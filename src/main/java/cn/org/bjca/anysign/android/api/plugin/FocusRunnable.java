/*
 * When run, starts face detection on the preview controller, the same action as FaceRetryRunnable.
 */
package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

final class FocusRunnable implements Runnable {
	private final CameraPreview controller;
	private CameraActivity activity;

	FocusRunnable(CameraActivity activity, CameraPreview controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.startFaceDetection();
	}
}
