/*
 * Decodes the captured image bytes into the activity's previewBitmap, shows it unless
 * lockOrientation returns true, and clears isCapturing.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

final class PictureTakenCallback implements Camera.PictureCallback {

	private CameraActivity activity;

	PictureTakenCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {

		BitmapFactory.Options option = new BitmapFactory.Options();
		// inMutable needs API 11; on older systems the decoded bitmap stays immutable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			option.inMutable = true;
		}
		activity.previewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);

		// Face detection runs only when lockOrientation returns false.
		if (!activity.lockOrientation() ) {
			activity.showPreview(activity.previewBitmap);
		}

		// Cleared on both branches, so the next capture click is accepted.
		activity.isCapturing = false;
	}

}
