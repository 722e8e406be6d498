package cn.org.bjca.anysign.android.api.plugin.camera.control;

/**
 *@类作用：相机闪光灯控制接口
 */
public interface FlashControl {

    /**
     * 使能或者禁用闪光灯
     * @param enable 使能
     */
    void setFlashEnabled(boolean enable);

    /**
     * 使能自动聚焦
     * @param enable 是否使能自动聚焦
     */
    void setAutoFocusEnabled(boolean enable);
}
