/*
 * Image view whose scale type is fixed once in the constructor, so every later bitmap fits inside
 * the view keeping its proportions; setImage passes the bitmap straight to setImageBitmap.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 照片预览视图，照片按比例居中显示
 */
public final class PreviewImageView extends ImageView {

	public PreviewImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
