/*
 * Takes a picture described by a PhotoObj and delivers the result through the given
 * Camera.PictureCallback.
 */
package cn.org.bjca.anysign.android.api.plugin.camera.control;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 *@类作用：拍照接口
 */
public interface PictureTaker {

    void takePicture(PhotoObj photoObj, Camera.PictureCallback jpeg);
}
