/*
 * Takes one still picture through the CameraPreview and marks the api busy until the callback
 * arrives. It then decodes the picture, turns it upright into lastBitmap and restarts the preview.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;

/**
 * Takes a picture with the signature screen's camera and keeps it, upright, as the last one.
 */
final class PreviewCameraAgent extends BaseCameraAgent implements Camera.PictureCallback {
    private final SingleInputApiImpl api;
    private final CameraPreview preview;

    PreviewCameraAgent(SingleInputApiImpl api, CameraPreview preview) {
        this.api = api;
        this.preview = preview;
    }

    @Override
    public void takePicture() {
        api.cameraBusy = true;
        // This object gets the picture back in onPictureTaken.
        preview.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture != null) {
            // Undoes the display rotation: with a rotation of 90, (360 - 90) % 360 = 270, and with
            // 0 the modulo gives 0 rather than 360.
            api.lastBitmap = SingleInputApiImpl.rotateBitmap((360 - api.getDisplayRotation()) % 360, picture);
        }
        // A failed decode leaves the previous lastBitmap in place. cameraBusy is cleared last, so
        // CameraEventHandler asks for the next picture only after the preview is running again.
        preview.startPreview();
        api.cameraBusy = false;
    }
}
