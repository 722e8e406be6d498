/*
 * Makes a grayscale copy of a bitmap using integer luma weights and recycles the input, so the
 * caller must use only the returned bitmap.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.graphics.Bitmap;

/**
 * 黑白滤镜
 */
public final class MonoFilter {

	private final Bitmap bitmap;

	public MonoFilter(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 按亮度 (0.299R + 0.587G + 0.114B) 转为灰度图，原图被回收
	 */
	public Bitmap toMonochrome() {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// The weights sum to 1000, so white stays 255 and y never goes past 255; the alpha
			// byte is kept.
			int y = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
			px[i] = (c & 0xff000000) | y << 16 | y << 8 | y;
		}
		Bitmap mono = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		bitmap.recycle();
		return mono;
	}
}
