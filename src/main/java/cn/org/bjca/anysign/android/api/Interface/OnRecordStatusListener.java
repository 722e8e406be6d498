package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

/**
 * 拍照和录音的状态回调
 */
public abstract class OnRecordStatusListener {

	/**
	 * 开始拍照或录音
	 */
	public abstract void onStartRecording();

	/**
	 * 拍照或录音结束
	 */
	public abstract void onStopRecording();

	/**
	 * 设备不可用或权限被拒绝
	 */
	public abstract void onPermissionDenied();

	/**
	 * 数据已保存
	 * @param mediaType 数据类型
	 * @param object 数据，照片为 JPEG 字节，录音为 WAV 或 3gp 字节
	 */
	public abstract void onDataSaved(MediaType mediaType, Object object);
}
