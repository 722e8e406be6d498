/*
 * Draws a green bar whose width follows the last value given to setVolume; each setVolume call
 * clamps the value and asks for a redraw.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 音量条，音量为 0 到 1，按比例画出居中的横条
 */
public final class VolumeView extends View {

	private float volume = 0;

	private final Paint paint = new Paint();

	public VolumeView(Context context) {
		super(context);
		paint.setColor(Color.GREEN);
	}

	public void setVolume(float volume) {
		// Out-of-range values are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
		this.volume = Math.max(0, Math.min(1, volume));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, on a 200×80 view at volume 0.5 the bar is 100 wide and 20 high, drawn from
		// x 50 to 150 and y 30 to 50.
		float w = getWidth() * volume;
		float h = getHeight() / 4f;
		canvas.drawRect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2, paint);
	}
}
