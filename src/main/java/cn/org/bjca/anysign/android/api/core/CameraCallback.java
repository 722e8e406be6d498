package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.camera.control.FlashControl;

/**
 * Told whether the signature screen's camera opened; when it did, pictures start.
 */
final class CameraCallback implements FlashControl {
    private final SingleInputApiImpl api;

    CameraCallback(SingleInputApiImpl api) {
        this.api = api;
    }

    @Override
    public void setFlashEnabled(boolean enable) {
        api.cameraEnabled = enable;
        if (enable) {
            api.cameraHandler.sendEmptyMessageDelayed(0, api.cameraIntervalMs);
        }
    }

    @Override
    public void setAutoFocusEnabled(boolean enable) {
    }
}
