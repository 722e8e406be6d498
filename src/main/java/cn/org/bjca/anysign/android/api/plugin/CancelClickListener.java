/*
 * On a click, reports failure through CameraActivity's static notifyCallback and then closes the
 * activity.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private CameraActivity activity;

	CancelClickListener(CameraActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		CameraActivity.notifyCallback(false);
		activity.finish();
	}
	
}
