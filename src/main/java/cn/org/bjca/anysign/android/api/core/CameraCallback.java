/*
 * Receives whether the camera opened for a SingleInputApiImpl, and starts the picture loop by
 * posting the first message to its cameraHandler after cameraIntervalMs.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;

/**
 * Told whether the signature screen's camera opened; when it did, pictures start.
 */
final class CameraCallback implements CameraResultListener {
    private final SingleInputApiImpl api;

    CameraCallback(SingleInputApiImpl api) {
        this.api = api;
    }

    @Override
    public void onCameraOpened(boolean opened) {
        // CameraEventHandler checks this flag on every tick, so false here stops the loop at its
        // next message.
        api.cameraEnabled = opened;
        if (opened) {
            api.cameraHandler.sendEmptyMessageDelayed(0, api.cameraIntervalMs);
        }
    }

    @Override
    public void onCaptureFinished(boolean success) {
    }
}
