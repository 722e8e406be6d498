/*
 * Declares the camera operations the plugin relies on: starting and stopping preview, taking a
 * picture with shutter, raw and JPEG callbacks, focusing on a rectangle, hooking up face
 * detection, and reading the preview size.
 */
package cn.org.bjca.anysign.android.api.plugin.camera.control;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 *@类作用：相机控制接口
 */
public interface CameraController  {

    void startPreview();

    void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg);

    void setFaceDetectionListener(FaceDetectionListener faceDetectionListener);

    boolean autoFocus(Rect focusRect,Camera.AutoFocusCallback callback);

    Camera getCamera();

    void stopPreview();

    int getPreviewWidth();

    int getPreviewHeight();
}
