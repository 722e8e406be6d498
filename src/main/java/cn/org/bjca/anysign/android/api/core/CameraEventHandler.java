/*
 * Runs the picture loop on the main looper: each message takes one picture unless one is already
 * in progress, then posts the next message cameraIntervalMs later.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Takes a picture each cameraIntervalMs while the signature screen is shown and its camera works.
 */
final class CameraEventHandler extends Handler {
    private final SingleInputApiImpl api;

    CameraEventHandler(SingleInputApiImpl api) {
        super(Looper.getMainLooper());
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        View screen = api.getMySingleView();
        // Each of these ends the loop, since no next message is posted; only a new post, as
        // CameraCallback makes, starts it again.
        if (!api.cameraEnabled || screen == null || !screen.isAttachedToWindow()) {
            return;
        }
        // cameraBusy stays true from takePicture until onPictureTaken, so a slow capture skips a
        // tick instead of stacking calls.
        if (!api.cameraBusy && api.cameraAgent != null) {
            api.cameraAgent.takePicture();
        }
        sendEmptyMessageDelayed(0, api.cameraIntervalMs);
    }
}
