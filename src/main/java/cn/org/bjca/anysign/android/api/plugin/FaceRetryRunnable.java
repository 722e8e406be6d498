/*
 * Posted after a camera switch; when run, it starts face detection on the preview controller.
 */
package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

final class FaceRetryRunnable implements Runnable {
	private final CameraPreview controller;
	private FaceCheckListener parent;

	FaceRetryRunnable(FaceCheckListener parent, CameraPreview controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.startFaceDetection();
	}
}
