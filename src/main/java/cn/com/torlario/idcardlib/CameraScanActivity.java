/*
 * Keeps the camera open only while the screen is resumed, and starts its preview once both the
 * camera and the surface exist, whichever comes last. Subclasses get each frame through
 * onPreviewFrame and read the size field to know its dimensions.
 */
package cn.com.torlario.idcardlib;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

/**
 * A scan screen: the back camera's preview on the SurfaceView that the screen hands this class as its
 * holder's callback, each preview frame going to onPreviewFrame while the screen is in front.
 */
public abstract class CameraScanActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    private SurfaceHolder holder;
    protected Camera camera;
    protected Camera.Size size;

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() with no argument opens the first back-facing camera; size is read after
        // opening so it matches this camera's frames.
        camera = Camera.open();
        size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        // Both checks are needed because onResume and surfaceCreated can come in either order, and
        // the later of the two starts the preview.
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
