/*
 * Posted to run once the preview is on screen; sets the camera's display orientation from the
 * screen rotation, and does nothing when the preview has no camera yet.
 */
package cn.org.bjca.anysign.android.api.core;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

/**
 * Once the preview is on screen, turns the camera's picture to the display's rotation.
 */
final class PreviewPostRunnable implements Runnable {
    private final SingleInputApiImpl api;
    private final CameraPreview preview;

    PreviewPostRunnable(SingleInputApiImpl api, CameraPreview preview) {
        this.api = api;
        this.preview = preview;
    }

    @Override
    public void run() {
        Camera camera = preview.getCamera();
        if (camera != null) {
            // The same formula as PreviewCameraAgent: a rotation of 270 gives (360 - 270) % 360 =
            // 90.
            camera.setDisplayOrientation((360 - api.getDisplayRotation()) % 360);
        }
    }
}
