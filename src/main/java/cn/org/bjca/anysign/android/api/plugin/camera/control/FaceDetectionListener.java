/*
 * Receives arrays of detected Camera.Face objects and can be attached to the CameraController that
 * produces them.
 */
package cn.org.bjca.anysign.android.api.plugin.camera.control;

import android.hardware.Camera;

/**
 *@类作用：相机人脸识别监听
 */
public interface FaceDetectionListener {

    void attachCamera(CameraController controller);
    void onFacesDetected(Camera.Face[] faces);
}
