package cn.org.bjca.anysign.android.api.plugin;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

/**
 * Switches between cameras when the check box changes, and restarts face detection on the new
 * camera when photoObj enables it.
 */
final class FaceCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CheckBox checkBox;
	private final CameraPreview controller;
	private CameraActivity activity;

	FaceCheckListener(CameraActivity activity, CheckBox checkBox,
			CameraPreview controller) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The box is disabled while switching so repeated toggles cannot start a second switch
		// mid-way.
		checkBox.setEnabled(false);
		boolean switched = controller.switchCamera(isChecked);
		if (switched) {
			if (activity.photoObj != null && activity.photoObj.openFaceDetection) {
				controller.post(new FaceRetryRunnable(this, controller));
			}
		} else {
			// Reverting the box fires this listener again, which calls switchCamera with the
			// previous value.
			checkBox.setChecked(!isChecked);
		}
		checkBox.setEnabled(true);
	}
}
