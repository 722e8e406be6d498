package cn.org.bjca.anysign.android.api.plugin.camera;

import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;

/**
 * 相机结果监听的持有者。
 */
public class CameraHolder {

	/**
	 * 当前类的实例。
	 */
	private static CameraHolder instance;

	/**
	 * 相机结果的监听。
	 */
	private CameraResultListener listener;

	/**
	 * 私有构造器。
	 */
	private CameraHolder() {
	}

	/**
	 * 同步方法获取实例。
	 * 
	 * @return 当前类的实例。
	 */
	public static CameraHolder getInstance() {
		// Locking on the class makes concurrent first calls share one instance.
		synchronized (CameraHolder.class) {
			if (instance == null) {
				instance = new CameraHolder();
			}
			return instance;
		}
	}

	/**
	 * 设置相机结果的监听。
	 * 
	 * @param listener
	 *            相机结果的监听。
	 */
	public final void setListener(CameraResultListener listener) {
		// Replaces any earlier listener, and every caller of getInstance sees the change.
		this.listener = listener;
	}

	/**
	 * 获取相机结果的监听。
	 * 
	 * @return 相机结果的监听。
	 */
	public final CameraResultListener getListener() {
		return listener;
	}
}
