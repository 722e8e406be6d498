package cn.org.bjca.anysign.android.api.plugin;

import android.hardware.Camera;
import android.view.View;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

/**
 * Starts a capture on click unless the activity's isCapturing flag shows one already running.
 */
final class FocusClickListener implements View.OnClickListener {
	private final Camera.AutoFocusCallback autoFocusCallback;
	private final CameraPreview controller;
	private CameraActivity activity;

	FocusClickListener(CameraActivity activity, CameraPreview controller,
			Camera.AutoFocusCallback autoFocusCallback) {
		this.activity = activity;
		this.controller = controller;
		this.autoFocusCallback = autoFocusCallback;
	}

	@Override
	public final void onClick(View v) {
		if (!activity.isCapturing) {

			activity.isCapturing = true;
			// isCapturing takes autoFocus's return value, so a false return lets a later click
			// retry; without auto focus the callback runs at once with success true and a null
			// camera.
			if (controller.autoFocusSupported) {
				activity.isCapturing = controller.autoFocus(null, autoFocusCallback);
			} else {
				autoFocusCallback.onAutoFocus(true, null);
			}
		}
	}

}
