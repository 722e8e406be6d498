/*
 * Flips the panel between VISIBLE and INVISIBLE on each click; a GONE panel counts as visible and
 * becomes INVISIBLE.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.view.View;
import android.widget.LinearLayout;

final class ToggleVisibilityListener implements View.OnClickListener {

	private final LinearLayout panel;
	private CameraActivity activity;

	ToggleVisibilityListener(CameraActivity activity,
			LinearLayout linearPanel) {
		this.panel = linearPanel;

	}

	@Override
	public final void onClick(View v) {
		if (panel.getVisibility() == View.INVISIBLE) {
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.INVISIBLE);
		}
	}

}
