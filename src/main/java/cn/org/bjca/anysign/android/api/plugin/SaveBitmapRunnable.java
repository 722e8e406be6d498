/*
 * Writes a bitmap as a JPEG at quality 100 to the activity's outputPath, then clears isCapturing
 * and reports the outcome to the CameraHolder listener.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraHolder;
import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;

import java.io.File;
import java.io.FileOutputStream;

final class SaveBitmapRunnable implements Runnable {
	private final Bitmap bitmap;
	private CameraActivity activity;

	SaveBitmapRunnable(CameraActivity activity, Bitmap bmp) {
		this.activity = activity;
		this.bitmap = bmp;
	}

	@Override
	public final void run() {
		try {
			File outputFile = new File(activity.outputPath);
			// createNewFile does nothing when the file exists; the stream then overwrites it from
			// the start.
			outputFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(outputFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			activity.isCapturing = false;

			// The listener learns the outcome through onCaptureFinished: true after a
			// successful write, false on any exception.
			CameraResultListener listener = CameraHolder.getInstance().getListener();

			if (listener != null) {
				listener.onCaptureFinished(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CameraResultListener listener = CameraHolder.getInstance().getListener();
			if (listener != null) {
				listener.onCaptureFinished(false);
			}
		}
	}
}
