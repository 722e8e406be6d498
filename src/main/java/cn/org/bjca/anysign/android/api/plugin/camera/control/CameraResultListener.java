package cn.org.bjca.anysign.android.api.plugin.camera.control;

/**
 *@类作用：相机结果监听接口
 */
public interface CameraResultListener {

    /**
     * 报告相机是否打开
     * @param opened 打开成功
     */
    void onCameraOpened(boolean opened);

    /**
     * 报告拍摄结束
     * @param success 照片是否已保存
     */
    void onCaptureFinished(boolean success);
}
