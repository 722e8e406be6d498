/*
 * Holds one shared manager bound to a temporary JPEG path, together with a static PhotoObj that
 * carries the target width, height, quality and mono flag. takePhoto starts CameraActivity in
 * photo mode and passes it that path. When the result comes back, loadBitmap decodes the file,
 * shrinks it toward the cached size, optionally makes it monochrome with MonoFilter and deletes
 * the file. setPhotoObj clamps quality before caching, and takePhoto caches a default PhotoObj
 * when none is set.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

import java.io.File;

/**
 * 相机拍摄管理器。
 */
public final class CameraPhotoManager {

	/**
	 * 相机拍摄管理器单例。
	 */
	private static CameraPhotoManager instance;

	/**
	 * 偏好设置键。
	 */
	private static String prefrenceKey = "PREFERENCE_KEY_USE_FOUNT";

	/**
	 * 拍照+相册取项。
	 */
	private static final String[] chooserItems = { "拍照", "从相册选择", "取消", };
	/**
	 * 拍照参数。
	 */
	private static PhotoObj cachedPhoto = null;

	/**
	 * 临时文件路径。
	 */
	private String tmpPath = Environment.getDownloadCacheDirectory()
			+ "/bjca_camera_tmp.jpg";

	/**
	 * 拍照+相册管理器，使用系统路径保存临时照片。
	 * 
	 * @param context
	 *            上下文对象。
	 */
	private CameraPhotoManager(Context context) {
		// The cache-directory path replaces the field's default, and the context from the first
		// getInstance call fixes it for the singleton's whole life.
		this.tmpPath = context.getCacheDir() + "/bjca_camera_tmp.jpg";
	}

	/**
	 * 获取单例。
	 * 
	 * @param ctx
	 *            上下文对象。
	 * @return 相机拍摄管理器。
	 */
	public static CameraPhotoManager getInstance(Context ctx) {
		// Later calls ignore their context and return the first instance.
		if (instance == null) {
			instance = new CameraPhotoManager(ctx);
		}
		return instance;
	}

	/**
	 * 启动手机相机。
	 * 
	 * @param activity
	 *            Activity实例。
	 * @param requestCode
	 *            请求码。
	 */
	private void launchCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to tmpPath instead of returning only a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(tmpPath)));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示项选择器。
	 * 
	 * @param activity
	 *            Activity实例。
	 * @param requestCode
	 *            请求码。
	 * @param intent
	 *            意图。
	 */
	private void showChooser(Activity activity, int requestCode, Intent intent) {

		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(
				chooserItems, new ChooserClickListener(this, intent, activity,
						requestCode)).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置照片的宽，高和品质
	 * 
	 * @param obj
	 *            设置照片的宽，高和品质
	 */
	public static void setPhotoObj(PhotoObj obj) {
		if (null != obj) {
			// Example: quality 150 becomes 100 and -5 becomes 0; a null argument leaves the cached
			// value as it was.
			if (obj.quality > 100)
				obj.quality = 100;
			if (obj.quality < 0)
				obj.quality = 0;

			CameraPhotoManager.cachedPhoto = obj;
		}
	}

	/**
	 * 获取照片的宽，高和品质
	 * 
	 * @return PhotoObj 照片的宽，高和品质
	 */
	public static PhotoObj getPhotoObj() {
		return CameraPhotoManager.cachedPhoto;
	}

	/**
	 * 从相册选取相片。
	 * 
	 * @param activity
	 *            Activity实例。
	 * @param requestCode
	 *            请求码。
	 */
	private static void startPickFromAlbum(Activity activity, int requestCode,
			Intent intent) {

		intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_GALLERY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 判断设备是否含有前置摄像头。
	 * 
	 * @return 是否含有前置摄像头 。
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasFrontCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns on the first front-facing camera found; a device with zero cameras yields false.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除临时文件。
	 */
	private boolean deleteTmpFile() {
		File f = new File(this.tmpPath);
		// Returns false when the file cannot be deleted, for example when it does not exist.
		return f.delete();
	}

	/**
	 * 清空照片对象。
	 */
	private static void clearPhotoObj() {
		cachedPhoto = null;
	}

	/**
	 * 加载位图。
	 * 
	 * @return 加载成功的位图，否则返回null。
	 */
	public final Bitmap loadBitmap() {
		// This full decode is the result only when no PhotoObj is cached; otherwise it is replaced
		// below.
		Bitmap bitmap = BitmapFactory.decodeFile(this.tmpPath);

		if (null != cachedPhoto) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Reads only the image dimensions into options without allocating pixels.
			BitmapFactory.decodeFile(this.tmpPath, options);
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			int scale = 1;
			// The sample size stays a power of two. Example: a 4000-wide source with widthPx 1000
			// halves once to 2000 and stops, because 1000 is not greater than 1000, so scale is 2.
			while ((outWidth / 2) > cachedPhoto.widthPx) {
				outWidth /= 2;
				scale <<= 1;
			}

			options.inJustDecodeBounds = false;

			options.inDither = false;
			options.inSampleSize = scale;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			bitmap = BitmapFactory.decodeFile(this.tmpPath, options);

			// 宽、高都与设置不符时，按较小的比例缩放
			if ((cachedPhoto.widthPx != bitmap.getWidth())
					&& (cachedPhoto.heightPx != bitmap.getHeight())) {

				int oldWidth = bitmap.getWidth();
				int oldHeight = bitmap.getHeight();

				// Example: a decoded 2000x1500 bitmap with target 1000x1000 gives scaleX 0.5 and
				// scaleY 0.667, so 0.5 is used and the result is 1000x750, which fits inside the
				// target.
				float scaleX = (float) cachedPhoto.widthPx / (float) oldWidth;

				float scaleY = (float) cachedPhoto.heightPx / (float) oldHeight;

				float targetScale = (scaleX >= scaleY) ? scaleY : scaleX;
				int newWidth = (int) (oldWidth * targetScale);
				int newHeight = (int) (oldHeight * targetScale);
				Bitmap tmp = bitmap;
				bitmap = Bitmap.createScaledBitmap(tmp, newWidth, newHeight,
						true);
				// The source is recycled only after createScaledBitmap has produced the new
				// bitmap.
				tmp.recycle();
			}

			MonoFilter mf = new MonoFilter(bitmap);

			if (cachedPhoto.monoPic) {
				bitmap = mf.toMonochrome();

			}

			// If the delete fails, the decoded bitmap is discarded and null is returned.
			if (deleteTmpFile() == false)
				return null;
			return bitmap;
		}
		if (deleteTmpFile() == false)
			return null;
		return bitmap;
	}

	/**
	 * 监听拍照的操作。
	 * 
	 * @param act
	 *            Activity对象。
	 */
	public final void takePhoto(Activity act) {
		Intent intent = new Intent();
		intent.setClass(act, CameraActivity.class);
		// Here the path is passed as a plain String, while launchCamera passes a Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.tmpPath);

		if (null != cachedPhoto) {
			intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_PHOTO);
			act.startActivityForResult(intent, 0);
			return;
		}
		// Caching a default PhotoObj here makes the next loadBitmap take the resizing branch.
		setPhotoObj(new PhotoObj());
		intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_PHOTO);
		act.startActivityForResult(intent, 0);
	}
}
