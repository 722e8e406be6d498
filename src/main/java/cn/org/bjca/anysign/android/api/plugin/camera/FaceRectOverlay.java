/*
 * Draws outlines around the faces the camera reports. updateFaces maps each face rectangle from
 * the camera's -1000..1000 coordinate space into view pixels, mirrors it horizontally for a front
 * camera, and replaces the stored list. drawFocusRect strokes the stored rectangles and returns
 * their union as the area to redraw, or null when there are no faces. The paint is static and
 * shared by every instance.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.camera.control.FocusRectDrawer;

import java.util.ArrayList;

/**
 * 显示人脸识别的盖子。
 */
@SuppressLint("NewApi")
public final class FaceRectOverlay implements FocusRectDrawer {

	/**
	 * 描边颜色。
	 */
	private static int strokeColor = Color.GREEN;

	/**
	 * 矩形笔刷。
	 */
	private static final Paint paint = new Paint();

	/*
	 * 构造初始化。
	 */
	static {
		// The style is stroke, so only outlines are drawn. The colour is copied from strokeColor
		// once, when the class loads.
		paint.setStrokeWidth(5.0f);
		paint.setAntiAlias(true);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 存在脸部。
	 */
	private boolean hasFaces = false;

	/**
	 * 记录界面坐标。
	 */
	private Rect bounds = new Rect();

	/**
	 * 脸部矩形的收集。
	 */
	private ArrayList<Rect> faceRects = new ArrayList<Rect>();

	/**
	 * 预览的宽度。
	 */
	private int previewWidth;

	/**
	 * 预览的高度。
	 */
	@SuppressWarnings("unused")
	private int previewHeight;

	/**
	 * 构造器。
	 * 
	 * @param viewWidth
	 *            预览的宽度。
	 * @param viewHeight
	 *            预览的高度。
	 */
	public FaceRectOverlay(int viewWidth, int viewHeight) {
		this.previewWidth = viewWidth;
		this.previewHeight = viewHeight;
	}

	/**
	 * 设置描边的颜色。
	 * 
	 * @param color
	 *            描边的颜色。
	 */
	@SuppressWarnings("unused")
	private static void setStrokeColor(int color) {
		strokeColor = color;
	}

	/**
	 * 按照预览映射到图形的矩形。
	 * 
	 * @param viewWidth
	 * @param viewHeight
	 * @param face
	 * @param displayFace
	 * @param isMirror
	 */
	private static void mapFaceRect(int viewWidth, int viewHeight, Rect face,
			Rect displayFace, boolean isMirror) {
		Matrix matrix = new Matrix();

		// 镜像方法
		matrix.setScale(isMirror ? -1 : 1, 1);

		// 缩放到视图尺寸后平移到中心
		matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
		RectF temp = new RectF(face);
		matrix.mapRect(temp);

		displayFace.left = (int) temp.left;
		displayFace.top = (int) temp.top;
		displayFace.right = (int) temp.right;
		displayFace.bottom = (int) temp.bottom;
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

		if (this.hasFaces) {
			Rect result = this.bounds;
			// The reused bounds rectangle is emptied first, so the first union sets it to that
			// face and the following unions widen it.
			result.setEmpty();
			// 遍历显示人脸区域计算并集
			for (int i = 0, size = this.faceRects.size(); i < size; ++i) {
				Rect temp = this.faceRects.get(i);
				canvas.drawRect(temp, paint);
				result.union(temp);
			}
			return result;
		}
		return null;
	}

	/**
	 * 打开脸部标记的显示。
	 */
	@Override
	public final void showFocusRect() {
		// This only turns drawing on; updateFaces turns it off again when an empty face array
		// arrives.
		if (!this.hasFaces) {
			this.hasFaces = true;
		}
	}

	/**
	 * 和预览关联起来更新显示说真脸框框。
	 * 
	 * @param faces
	 *            识别到的脸列表。
	 * @param isMirror
	 *            是否镜像翻转。
	 */
	public final void updateFaces(Camera.Face[] faces, boolean isMirror) {

		// A null array throws here. An empty one clears the faces and hides the overlay.
		if (faces.length > 0) {
			// The previous rectangles are dropped, so only the latest detection is drawn.
			this.faceRects.clear();
			int viewWidth = this.previewWidth;
			int viewHeight = this.previewHeight;
			for (int j = 0; j < faces.length; j++) {
				Rect diaplayFace = new Rect();
				// 创建matrix，对脸部区域进行矩阵变换
				Matrix matrix = new Matrix();
				Rect face = faces[j].rect;
				// 镜像函数
				matrix.setScale(isMirror ? -1 : 1, 1);

				// 缩放到视图尺寸后平移到中心
				matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
				// Example: with viewWidth 1000 and no mirroring, camera x -1000 maps to -500+500=0
				// and x 1000 maps to 1000. With mirroring, the -1 scale runs first, so x -1000
				// maps to 1000.
				matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
				RectF temp = new RectF(face);
				matrix.mapRect(temp);

				diaplayFace.left = (int) temp.left;
				diaplayFace.top = (int) temp.top;
				diaplayFace.right = (int) temp.right;
				diaplayFace.bottom = (int) temp.bottom;
				this.faceRects.add(diaplayFace);
			}
			this.hasFaces = true;
		} else {
			this.faceRects.clear();
			this.hasFaces = false;
		}
	}
}
