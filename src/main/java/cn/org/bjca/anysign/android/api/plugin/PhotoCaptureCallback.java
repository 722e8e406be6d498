package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPhotoManager;
import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;
import cn.org.bjca.anysign.android.api.plugin.util.BitmapUtil;

/**
 * Receives camera results through the CameraResultListener methods. onCameraOpened(true) reports
 * the start and false reports a denial. onCaptureFinished ends the capture, and true means a
 * bitmap should be loaded.
 */
final class PhotoCaptureCallback implements CameraResultListener {

	private final PhotoObj photo;
	private AnySignPlugin plugin;

	PhotoCaptureCallback(final AnySignPlugin plugin, final PhotoObj photo) {
		this.plugin = plugin;
		this.photo = photo;
	};

	@Override
	public final void onCameraOpened(final boolean opened) {
		if (opened) {
			if (plugin.listener != null) {
				plugin.listener.onStartRecording();
			}
		} else {
			if (plugin.listener != null)
				plugin.listener.onPermissionDenied();
			// A denial ends the capture, so takePhoto can be called again.
			plugin.capturingPhoto = false;
		}
	}

	@Override
	public final void onCaptureFinished(final boolean success) {

		if (success) {
			Bitmap bitmap = CameraPhotoManager.getInstance(plugin.context).loadBitmap();
			if (bitmap != null) {
				// Compressed at the requested quality. A null bitmap sends no data, but stop is
				// still reported.
				byte[] data = BitmapUtil.compressToJpeg(photo.quality, bitmap);
				if (plugin.listener != null) {
					plugin.listener.onDataSaved(MediaType.MEDIA_TYPE_PHOTO, data);
				}
			}
		}
		if (plugin.listener != null) {
			plugin.listener.onStopRecording();
		}
		// Cleared whatever the outcome was, so the plugin never stays busy after a capture ends.
		plugin.capturingPhoto = false;
	}

}
