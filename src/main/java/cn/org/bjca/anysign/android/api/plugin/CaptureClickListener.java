/*
 * Handles the confirm and retake buttons shown after a capture, telling them apart by comparing
 * the clicked view.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

final class CaptureClickListener implements View.OnClickListener {
	private CameraActivity activity;
	private final LinearLayout confirmButton;
	private final Bitmap picture;
	private final LinearLayout retakeButton;

	CaptureClickListener(CameraActivity activity, LinearLayout confirmButton,
                         Bitmap picture, LinearLayout retakeButton) {
		this.activity = activity;
		this.confirmButton = confirmButton;
		this.picture = picture;
		this.retakeButton = retakeButton;
	}

	@Override
	public final void onClick(View v) {
		// Confirm saves the held picture and then runs the next action; any exception sets
		// ERROR_TAKEPIC_NATIVE_EXCEPTION as the result, logs it encrypted, reports failure and
		// finishes.
		if (v.equals(confirmButton)) {
			// 拍照确认按钮
			try {
				activity.createPicFile(picture);
				activity.doPreActionService(null);

			} catch (Exception e) {
				e.printStackTrace();
				AnySignLogger.saveExceptionInfo(e, true);
				activity.setResult(SignPluginAPI.ERROR_TAKEPIC_NATIVE_EXCEPTION);
				CameraActivity.notifyCallback(false);
				activity.finish();
			}
		} else if (v.equals(retakeButton)) {
			// Retake restores the overlay and clears isCapturing so a new capture can start.
			activity.showOverlayLayer();
			activity.isCapturing = false;
		}
	}
}
