/*
 * Runnable that lays a FocusView over a camera preview, sized to the preview's measured width and
 * height and centred in the container, and links the two so the preview knows its focus view.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;
import cn.org.bjca.anysign.android.api.plugin.camera.FocusView;

final class PreviewAttachTask implements Runnable {

	private final Activity activity;
	private final RelativeLayout container;
	private final CameraPreview previewView;
	private CameraActivity cameraActivity;

	PreviewAttachTask(final CameraActivity cameraActivity, final CameraPreview preview, final Activity activity, final RelativeLayout container) {
		this.previewView = preview;
		this.activity = activity;
		this.container = container;
	};

	@Override
	public final void run() {

		// Measured sizes are zero until the preview has been through a measure pass, so the task
		// has to run after that.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewView.getMeasuredWidth(), previewView.getMeasuredHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		final FocusView focusFiew = new FocusView(activity);
		focusFiew.attachCamera(previewView);
		previewView.setFocusView(focusFiew);
		container.addView(focusFiew, params);
	}

}
