package cn.org.bjca.anysign.android.api.plugin;

import android.content.DialogInterface;

final class RejectDialogListener implements DialogInterface.OnClickListener {
	private FaceDetectTask task;

	RejectDialogListener(FaceDetectTask task) {
		this.task = task;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		  // Without mustRetake the dialog just closes and the current photo is kept.
		  if (task.activity.mustRetake) {
			  task.activity.showOverlayLayer();
			  task.activity.isCapturing = false;
		  }
	}
}
