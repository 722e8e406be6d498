/*
 * Static file helpers that copy one path to another, read a file from the app's cache directory,
 * and append text lines to a file under external storage. All three turn failures into false or
 * null instead of throwing, and the shared copy closes both streams in every case.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件管理类
 */
public final class FileManager {

	/**
	 * 日志所在的目录名，位于外部存储的根目录下
	 */
	public static final String DEFAULT_DIR = "AnySign";

	private FileManager() {
	}

	/**
	 * 复制文件
	 * @return 复制成功返回 true
	 */
	public static boolean copyRes(String srcPath, String destPath) {
		try {
			// The destination is truncated, not appended to.
			return copy(new FileInputStream(srcPath), new FileOutputStream(destPath, false));
		} catch (Exception e) {
			AnySignLogger.w("copy failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 应用缓存目录，以 "/" 结尾
	 */
	public static String getAppCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}

	/**
	 * 读取应用缓存目录中的文件
	 * @param delete 读取后是否删除文件
	 * @return 文件内容，文件不存在或读取失败时返回 null
	 */
	public static byte[] readBytesFromAppCache(Context context, String fileName, boolean delete) {
		File file = new File(getAppCacheDir(context) + fileName);
		// A missing path or a directory gives null.
		if (!file.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(new FileInputStream(file), out);
		} catch (Exception e) {
			return null;
		}
		// The file is deleted only after a full read, so a failed read leaves it in place.
		if (delete) {
			file.delete();
		}
		return out.toByteArray();
	}

	/**
	 * 将一行文本追加到外部存储 AnySign 目录下的文件中
	 * @param encryption 日志是否加密，本实现按明文保存
	 */
	public static boolean saveStringToDefaultSdPath(String message, String fileName, boolean encryption) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), DEFAULT_DIR);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			// Opened in append mode, so each call adds one UTF-8 line to the end.
			OutputStream out = new FileOutputStream(new File(dir, fileName), true);
			out.write((message + "\n").getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Closes both streams in finally, even when a read or write throws, so callers must not reuse
	 * them.
	 */
	private static boolean copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		} finally {
			in.close();
			out.close();
		}
	}
}
