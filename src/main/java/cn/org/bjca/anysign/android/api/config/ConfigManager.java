/*
 * One shared instance holds the current Context, which every size, manifest and image method
 * reads. getInstance(context) sets it on each call, and saveContext and restoreContext swap it
 * through a single slot. Images are read from assets on first use and cached by name until the
 * width changes or the cache is cleared.
 */
package cn.org.bjca.anysign.android.api.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 配置管理：当前上下文、尺寸换算、清单检查和界面图片
 */
public final class ConfigManager {

	/**
	 * 插件需要的权限
	 */
	private static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

	/**
	 * 插件需要在清单中声明的 Activity
	 */
	private static final String[] REQUIRED_ACTIVITIES = { "cn.org.bjca.anysign.android.api.plugin.CameraActivity" };

	/**
	 * 界面图片在 assets 中的目录
	 */
	private static final String DRAWABLE_DIR = "anysign/";

	/**
	 * getFitPxSize 的参照屏幕长边：1920 像素长边的屏幕按 1.5 倍换算
	 */
	private static final int REFERENCE_LENGTH = 1280;

	private static ConfigManager instance;

	private Context context;

	private Context savedContext;

	private final HashMap<String, Drawable> buffer = new HashMap<String, Drawable>();

	/**
	 * Width seen at the last checkNeedReConfig; it starts at 0, so the first check records the
	 * width.
	 */
	private int configuredWidth;

	private ConfigManager() {
	}

	/**
	 * Only creation is synchronized, so a single instance exists across threads.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public static ConfigManager getInstance(Context context) {
		ConfigManager config = getInstance();
		config.setContext(context);
		return config;
	}

	public void setContext(Context context) {
		// A null context is ignored, and the previous one is kept.
		if (context != null) {
			this.context = context;
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 保存当前上下文，由 restoreContext 恢复
	 */
	public void saveContext() {
		// A single slot: a second save overwrites the first.
		savedContext = context;
	}

	public void restoreContext() {
		if (savedContext != null) {
			// Clearing the slot makes a second restore leave the context unchanged.
			context = savedContext;
			savedContext = null;
		}
	}

	/**
	 * 清除缓存的图片
	 */
	public void clearBuffer() {
		buffer.clear();
	}

	/**
	 * 释放缓存和上下文
	 */
	public void recycle() {
		clearBuffer();
		// After this the size methods throw NullPointerException until a context is set again; the
		// manifest checks and image getters catch it and return null.
		context = null;
		savedContext = null;
	}

	private DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}

	public int getScreenWidthPixals() {
		return metrics().widthPixels;
	}

	public int getScreenHeightPixals() {
		return metrics().heightPixels;
	}

	public int dipToPixel(float dip) {
		// Rounds to the nearest pixel: 10 dip at density 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dip * metrics().density + 0.5f);
	}

	/**
	 * 将按 1280 像素长边设计的尺寸换算到当前屏幕
	 */
	public int getFitPxSize(int px) {
		// Multiplies before dividing: 100 on a 1080 by 1920 screen gives 150, and 7 gives 13440 /
		// 1280 = 10.
		return px * Math.max(getScreenWidthPixals(), getScreenHeightPixals()) / REFERENCE_LENGTH;
	}

	/**
	 * 签名界面控件的尺寸换算为像素，与 getFitPxSize 同样随屏幕缩放
	 */
	public int getFlexablePxSize(int dp) {
		// The argument is scaled by screen length only, not by density.
		return getFitPxSize(dp);
	}

	public int getSystemBarHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕宽度变化（如旋转）后清除缓存的图片
	 */
	public void checkNeedReConfig() {
		// Rotation swaps width and height, so the cached images are dropped and read again on
		// their next use.
		if (configuredWidth != getScreenWidthPixals()) {
			configuredWidth = getScreenWidthPixals();
			clearBuffer();
		}
	}

	public boolean isBelow7InchDevice() {
		DisplayMetrics dm = metrics();
		// Physical size in inches, from pixels and dpi: 1080 by 1920 at 400 dpi is 2.7 by 4.8, a
		// diagonal of about 5.5.
		double w = dm.widthPixels / dm.xdpi;
		double h = dm.heightPixels / dm.ydpi;
		return Math.sqrt(w * w + h * h) < 7;
	}

	/**
	 * @return 清单中缺少的所需权限，读取失败时返回 null
	 */
	public ArrayList<String> getUnsupportedPermissions() {
		PackageInfo info = packageInfo(PackageManager.GET_PERMISSIONS);
		if (info == null) {
			return null;
		}
		// An app that requests no permissions has a null list, and then both required permissions
		// are reported as missing.
		return missing(REQUIRED_PERMISSIONS, info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions));
	}

	/**
	 * @return 清单中未声明的所需 Activity，读取失败时返回 null
	 */
	public ArrayList<String> getUndeclaredActivities() {
		PackageInfo info = packageInfo(PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}
		ArrayList<String> declared = new ArrayList<String>();
		// A null activity list likewise reports the required activity as missing.
		if (info.activities != null) {
			for (ActivityInfo a : info.activities) {
				declared.add(a.name);
			}
		}
		return missing(REQUIRED_ACTIVITIES, declared);
	}

	private PackageInfo packageInfo(int flags) {
		// Any failure, including a null context, is logged and gives null, which callers must tell
		// apart from an empty list meaning nothing is missing.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (Exception e) {
			AnySignLogger.w("manifest could not be read: " + e.getMessage());
			return null;
		}
	}

	private static ArrayList<String> missing(String[] required, List<String> present) {
		ArrayList<String> list = new ArrayList<String>();
		for (String s : required) {
			// Uses an exact string match, and the result keeps the order of the required array.
			if (!present.contains(s)) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * 读取 assets/anysign/ 下的图片，读过的缓存到 clearBuffer
	 */
	private Drawable getDrawable(String name) {
		Drawable d = buffer.get(name);
		// Only loaded images are cached: a failed read leaves no entry, so each later call tries
		// again and returns null again if it fails.
		if (d == null) {
			try {
				InputStream in = context.getAssets().open(DRAWABLE_DIR + name + ".png");
				d = Drawable.createFromResourceStream(context.getResources(), null, in, name);
				in.close();
				buffer.put(name, d);
			} catch (Exception e) {
				AnySignLogger.w("drawable " + name + " could not be read: " + e.getMessage());
			}
		}
		return d;
	}

	/**
	 * Each getter names one PNG in the assets folder, such as camera_shoot.png; repeated calls
	 * return the same cached Drawable object until the cache is cleared.
	 */
	public Drawable getCameraShootBtn() {
		return getDrawable("camera_shoot");
	}

	public Drawable getCameraCloseBtn() {
		return getDrawable("camera_close");
	}

	public Drawable getCameraSwitchBtn() {
		return getDrawable("camera_switch");
	}

	public Drawable getPicPreviewBtnOk() {
		return getDrawable("preview_ok");
	}

	public Drawable getPicPreviewBtnOkBg() {
		return getDrawable("preview_ok_bg");
	}

	public Drawable getPicPreviewBtnCalcel() {
		return getDrawable("preview_cancel");
	}

	public Drawable getPicPreviewBtnCalcelBg() {
		return getDrawable("preview_cancel_bg");
	}

	public Drawable getAudioBackground() {
		return getDrawable("audio_background");
	}

	public Drawable getAudioBtnRecording() {
		return getDrawable("audio_record");
	}

	public Drawable getAudioBtnStopRecording() {
		return getDrawable("audio_stop_record");
	}

	public Drawable getAudioBtnPlay() {
		return getDrawable("audio_play");
	}

	public Drawable getAudioBtnStopPlay() {
		return getDrawable("audio_stop_play");
	}

	public Drawable getAudioBtnSave() {
		return getDrawable("audio_save");
	}

	public Drawable getSingleBackground() {
		return getDrawable("sign_background");
	}

	public Drawable getOK() {
		return getDrawable("sign_ok");
	}

	public Drawable getClear() {
		return getDrawable("sign_clear");
	}

	public Drawable getCancel() {
		return getDrawable("sign_cancel");
	}

	/**
	 * The super_ images share the same cache, so a width change or recycle makes all of them be
	 * read again.
	 */
	public Drawable getSuperSignBackground() {
		return getDrawable("super_background");
	}

	public Drawable getSuperCancel() {
		return getDrawable("super_cancel");
	}

	public Drawable getSuperSave() {
		return getDrawable("super_save");
	}

	public Drawable getSuperSignSignBackground() {
		return getDrawable("super_sign_background");
	}

	public Drawable getSuperSignCorHorizon() {
		return getDrawable("super_cor_horizon");
	}

	public Drawable getSuperSignCorVertical() {
		return getDrawable("super_cor_vertical");
	}

	public Drawable getSuperSignPen() {
		return getDrawable("super_pen");
	}

	public Drawable getSuperSignDeleteSigned() {
		return getDrawable("super_delete");
	}

	public Drawable getSuperSignAcrossMiBackground() {
		return getDrawable("super_pad_background");
	}
}
