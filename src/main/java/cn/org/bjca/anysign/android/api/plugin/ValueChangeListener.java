/*
 * Forwards orientation changes to the activity only while isActive is true, refreshing the preview
 * UI before storing the new orientation.
 */
package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.plugin.camera.OrientationTracker;

final class ValueChangeListener implements OrientationTracker.OnOrientationChangedListener {

	private CameraActivity activity;

	ValueChangeListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		if (activity.isActive) {
			activity.refreshPreviewUI(orientation);
			activity.orientation = orientation;
		}
	}
}
