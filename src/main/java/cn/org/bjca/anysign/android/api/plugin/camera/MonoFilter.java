package cn.org.bjca.anysign.android.api.plugin.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 黑白滤镜
 */
public final class MonoFilter {

	private final Bitmap bitmap;

	public MonoFilter(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return 灰度图，原图被回收
	 */
	public Bitmap toMonochrome() {
		Bitmap mono = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(mono).drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		return mono;
	}
}
