/*
 * Turns accelerometer readings into one of four quarter-turn orientations and calls the listener
 * on the first reading and on each change.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

/**
 * 由重力加速度判断设备朝向。朝向以四分之一圈计：0 横向，1 竖向，2 反向横向，3 反向竖向。
 */
public final class OrientationTracker {

	/**
	 * 朝向变化的监听
	 */
	public interface OnOrientationChangedListener {
		void onOrientationChanged(int orientation);
	}

	private int orientation;

	private OnOrientationChangedListener listener;

	/**
	 * 是否已报告过朝向：第一次读数总会报告
	 */
	private boolean reported;

	public OrientationTracker(int orientation) {
		this.orientation = orientation;
	}

	public void setOnValueChangeListener(OnOrientationChangedListener listener) {
		this.listener = listener;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * 传入加速度，第一次读数及朝向改变时通知监听。设备平放（z 轴占优）时不改变。
	 */
	public void update(float x, float y, float z) {
		float ax = Math.abs(x), ay = Math.abs(y);
		if (Math.abs(z) > Math.max(ax, ay)) {
			return;
		}
		// The larger of |x| and |y| picks the axis and its sign picks the side: (1, 9, 2) gives 1
		// and (-8, 3, 1) gives 2; ties go to x.
		int next = ax >= ay ? (x > 0 ? 0 : 2) : (y > 0 ? 1 : 3);
		if (next != orientation || !reported) {
			orientation = next;
			reported = true;
			if (listener != null) {
				listener.onOrientationChanged(next);
			}
		}
	}
}
