package cn.org.bjca.anysign.android.api.plugin.camera;

import cn.org.bjca.anysign.android.api.plugin.camera.control.FlashControl;

/**
 * 闪光灯的持有者。
 */
public class CameraHolder {

	/**
	 * 当前类的实例。
	 */
	private static CameraHolder instance;

	/**
	 * 闪光灯的控制。
	 */
	private FlashControl controller;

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
	 * 设置闪光灯的控制。
	 * 
	 * @param controller
	 *            闪光灯的控制。
	 */
	public final void setController(FlashControl controller) {
		// Replaces any earlier controller, and every caller of getInstance sees the change.
		this.controller = controller;
	}

	/**
	 * 获取闪光灯的控制。
	 * 
	 * @return 闪光灯的控制。
	 */
	public final FlashControl getController() {
		return controller;
	}
}
