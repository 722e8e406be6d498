/*
 * Animates a tap-to-focus rectangle. centerAt moves the static 100x80 defaultRect so it is centred
 * on the tap and clamped inside the view. showFocusRect starts a pulse animation in white, and
 * showResult turns the stroke green or red and records the time. drawFocusRect draws the rectangle
 * until 500 ms after a result, then stops and returns the area to redraw. defaultRect is mutable
 * and shared by every instance and by callers of getDefaultRect, such as the autoFocus requests in
 * FocusView.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.org.bjca.anysign.android.api.plugin.camera.control.FocusRectDrawer;

/**
 * 聚焦的矩形盖子。
 */
public final class FocusRectOverlay implements FocusRectDrawer {

	/**
	 * 白色。
	 */
	private static final int COLOR_WHITE = 0xffffffff;

	/**
	 * 绿色。
	 */
	private static final int COLOR_GREEN = 0xff00ff00;

	/**
	 * 红色。
	 */
	private static final int COLOR_RED = 0xffff0000;

	/**
	 * 动画显示时间,400 * 2毫秒。
	 */
	private static final int ANIMATION_DURATION_MS = 400 * 2;

	/**
	 * 聚焦结果的保持时间。
	 */
	private static final int SUCCESS_HOLD_MS = 500;

	/**
	 * 存储默认的矩形。
	 */
	private static final Rect defaultRect = new Rect(0, 0, 100, 80);

	/**
	 * 矩形的笔刷。
	 */
	private static final Paint paint = new Paint();

	/*
	 * 构造。
	 */
	static {
		paint.setStrokeWidth(5.0f);
		paint.setAntiAlias(true);
		paint.setColor(COLOR_WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// This later call sets the width actually used, 2 px.
		paint.setStrokeWidth(2.0f);
	}

	/**
	 * 动画开始的时间。
	 */
	private long startTime;

	/**
	 * 结果的时间。
	 */
	private long resultTime;

	
	/**
	 * 是否动画中。
	 */
	private boolean animating = false;

	/**
	 * 是否准备显示结果。
	 */
	private boolean resultReady = false;

	/**
	 * 当前聚焦的矩形。
	 */
	private Rect currentRect = new Rect();

	/**
	 * 预览视图的宽度。
	 */
	private int viewWidth;

	/**
	 * 预览视图的高度。
	 */
	private int viewHeight;

	/**
	 * 构造器。
	 * 
	 * @param viewWidth
	 *            预览视图的宽度（像素）。
	 * @param viewHeight
	 *            预览视图的高度（像素）。
	 */
	public FocusRectOverlay(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * 获取默认的缓动表达式。
	 * 
	 * @param t
	 *            进度。
	 * @return 缓动的一个值。
	 */
	private static float easeOut(float t) {
		// Example: t=0.4 gives 0.6-0.3+1=1.3, the peak. At t=0.8 the formula also gives 1, so the
		// clamp joins the curve smoothly.
		if (t >= 0.8 || t <= 0) {
			return 1;
		}
		return 1.5f * t + -1.875f * t * t + 1;
	}

	/**
	 * 获取默认的矩形。
	 * 
	 * @return 默认的矩形。
	 */
	public static Rect getDefaultRect() {
		return defaultRect;
	}

	/**
	 * 绘制聚焦的矩形。
	 * 
	 * @param canvas
	 *            画布对象。
	 * @return 标记的矩形句柄，返回null表示没有任何标记。
	 */
	@Override
	public final Rect drawFocusRect(Canvas canvas) {

		long startTime = this.startTime;
		Rect base = defaultRect;
		Rect current = this.currentRect;

		int wby2 = base.width() >> 1;
		int hby2 = base.height() >> 1;

		if (this.animating) {
			float elapsed = System.currentTimeMillis() - startTime;
			if (!this.resultReady
					|| ((System.currentTimeMillis() - this.resultTime) <= SUCCESS_HOLD_MS)) {
				// Progress is elapsed time over 800 ms. Example: at 320 ms t is 1-1.3=-0.3, so a
				// 100x80 rectangle is inset by -15 and -12 and grows; from 640 ms on t is 0 and
				// the rectangle is drawn at base size. Without a result the rectangle keeps being
				// drawn.
				float t = easeOut(elapsed / ANIMATION_DURATION_MS);
				t = 1 - t;
				current.set(base);
				current.inset(Math.round(wby2 * t), Math.round(hby2 * t));
				canvas.drawRect(current, paint);
				// The returned redraw area runs from half the base's left and top to double its
				// right and bottom. Example: base (200,100,300,180) gives (100,50,600,360), which
				// covers the enlarged rectangle.
				current.set(base.left >> 1, base.top >> 1, base.right << 1,
						base.bottom << 1);
			} else {
				// Once the result has been held for more than 500 ms, the animation ends. The base
				// area is returned once more so that it is redrawn without the rectangle.
				this.animating = false;
				current.set(base);
			}
		} else {
			// An empty rectangle, not null, is returned while idle.
			current.setEmpty();
		}

		return current;
	}

	/**
	 * 显示聚焦的矩形。
	 */
	@Override
	public final void showFocusRect() {
		if (!this.animating) {
			this.animating = true;
			this.startTime = System.currentTimeMillis();
			paint.setColor(COLOR_WHITE);
			this.resultReady = false;
		}
	}

	/**
	 * 设置一个中心的坐标。
	 * 
	 * @param cx
	 *            水平方向上的坐标。
	 * @param cy
	 *            垂直方向上的坐标。
	 */
	public final void centerAt(int cx, int cy) {
		final Rect base = defaultRect;
		// Example: in a 720-wide view a tap at x=20 gives -30, clamped to 0, and a tap at x=700
		// gives 650, clamped to 620.
		int offsetX = cx - (base.width() >> 1);
		int offsetY = cy - (base.height() >> 1);

		if (offsetX < 0) {
			offsetX = 0;
		} else if (offsetX > (this.viewWidth - base.width())) {
			offsetX = this.viewWidth - base.width();
		}
		if (offsetY < 0) {
			offsetY = 0;
		} else if (offsetY > (this.viewHeight - base.height())) {
			offsetY = this.viewHeight - base.height();
		}
		base.offsetTo(offsetX, offsetY);
	}

	/**
	 * 展示聚焦矩形的结果。
	 * 
	 * @param success
	 *            是否聚焦成功。
	 */
	public final void showResult(boolean success) {
		if (success) {
			paint.setColor(COLOR_GREEN);
		} else {
			paint.setColor(COLOR_RED);
		}
		// The colour change affects the static paint and so shows on the next draw. The time
		// starts the 500 ms hold.
		this.resultReady = true;
		this.resultTime = System.currentTimeMillis();
	}
}
