/*
 * Static logging helpers that write to logcat under one tag and can append text to files through
 * FileManager. The level methods d, i, v, w and e each have a variant taking an Exception, but
 * only e reads it, to prefix the location of the exception's top frame. saveLog and
 * saveExceptionInfo build a message and pass it, with an encryption flag, to FileManager for the
 * commonLog or exceptionLog file.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import android.os.Debug;
import android.util.Log;

import cn.org.bjca.anysign.android.api.core.MemoryInfo;

import java.util.Date;

/**
 * 日志管理类
 * 
 */
public class AnySignLogger {
	public static final String TAG = "AnySignLogger";

	/**
	 * 是否启用调试模式
	 */
	private static final boolean DEBUG_ENABLED = true;

	/**
	 * Appends one 'at:' line per current-thread frame after the message, skipping null entries;
	 * frames for this method itself are included.
	 */
	private static final String buildStackTraceMessage(String e_msg) {
		String msg = e_msg + "\n";

		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		for (StackTraceElement e : stack) {
			if (e == null) {
				continue;
			}

			msg = msg + "at:" + e.getClassName() + "." + e.getMethodName()
					+ "(" + e.getFileName() + ":" + e.getLineNumber() + ")\n";
		}

		return msg;
	}

	/**
	 * 打印debug信息
	 * 
	 * @param string
	 */
	public final static void d(Exception exception, String string) {

		// DEBUG_ENABLED is a compile-time constant set to true, so this branch always runs.
		if (DEBUG_ENABLED) {

			Log.d(TAG, string);
		}
	}

	/**
	 * 打印debug信息
	 * 
	 * @param string
	 */
	public final static void d(String string) {
		if (DEBUG_ENABLED) {

			Log.d(TAG, string);
		}
	}

	/**
	 * 打印error信息
	 * 
	 * @param string
	 */
	public final static void e(Exception exception, String string) {

		StackTraceElement[] trace = exception.getStackTrace();

		// The top frame is where the exception was constructed, giving output such as
		// 'a.B.run():42 :text'.
		StackTraceElement top = trace[0];

		Log.e(TAG, top.getClassName() + "." + top.getMethodName() + "():"+ top.getLineNumber()+" :"+ string);
	}

	/**
	 * 打印error信息
	 * 
	 * @param string
	 */
	public final static void e(String string) {
		Log.e(TAG, string);
	}

	public final static String getClsAndLineStr() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// Formats stack element 2 as class:line, such as 'a.B:17', or returns null when the array
		// is null or has fewer than three entries.
		if (stackTraceElements == null || stackTraceElements.length < 3) {
			return null;
		}
		return String.format("%s:%d", stackTraceElements[2].getClassName(),
				stackTraceElements[2].getLineNumber());
	}

	/**
	 * Reads the same element 2 as getClsAndLineStr, returning 0 instead of null when it is absent.
	 */
	public final static int getLineNumber() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		if (stackTraceElements.length < 3 || stackTraceElements[2] == null) {
			return 0;
		}
		return stackTraceElements[2].getLineNumber();
	}

	/**
	 * 打印info信息
	 * 
	 * @param string
	 */
	public final static void i(Exception exception, String string) {

		Log.i(TAG, string);
	}

	/**
	 * 打印info信息
	 * 
	 * @param string
	 */
	public final static void i(String string) {

		Log.i(TAG, string);
	}

	/**
	 * 打印当前java和native内存使用
	 */
	public final static void printMemoryUsage() {
		// Sizes come in bytes and >> 10 divides by 1024, so 2097152 bytes prints as 2048 KB.
		Log.i(TAG, String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
				MemoryInfo.getHeapSize() >> 10, MemoryInfo.getAllocatedSize() >> 10, MemoryInfo.getMaxSize() >> 10));
		Log.i(TAG, String.format("Memory usage native : native heap allocated: %d KB, free: %d KB", Debug.getNativeHeapAllocatedSize() >> 10, Debug.getNativeHeapFreeSize() >> 10));
	}

	/**
	 * 将异常信息存储到sd卡中
	 * 
	 * @param exception
	 */
	public final static void saveExceptionInfo(Throwable exception,boolean encryption) {
		String message = "";
		// Concatenation turns a null message into the text 'null'.
		message += exception.getMessage();
		StackTraceElement[] stackElements = exception.getStackTrace();
		Throwable cause = exception.getCause();

		for (StackTraceElement ste : stackElements) {
			message += "at:" + ste.getClassName() + "." + ste.getMethodName()
					+ "(" + ste.getFileName() + ":" + ste.getLineNumber()
					+ ")\n";
		}

		// Only the direct cause is written; a cause's own cause is not followed.
		message += "Caused by:";
		if (cause != null) {
			message += exception.getCause().getMessage() + "\n";

			stackElements = cause.getStackTrace();

			for (StackTraceElement ste : stackElements) {
				message += "at:" + ste.getClassName() + "." + ste.getMethodName()
						+ "(" + ste.getFileName() + ":" + ste.getLineNumber()
						+ ")\n";
			}
		} else {
			message += "null pointer exception";
		}

		// The text is logged at error level before being saved with the encryption flag.
		e(message);

		FileManager.saveStringToDefaultSdPath(message, LogFiles.exceptionLog,encryption);
	}

	/**
	 * 保存错误日志到文件
	 * 
	 * @param string
	 */
	public final static void saveLog(String string,boolean encryption) {

		Date date = new Date();

		String clsAndLineStr = getClsAndLineStr();
		if (clsAndLineStr != null) {
			// %30s left-pads the location to 30 characters so entries line up.
			clsAndLineStr = String.format(":%30s", clsAndLineStr);
		}
		// Each entry is a GMT timestamp, the optional location, a tab-colon-tab separator and the
		// text.
		String message = date.toGMTString() + (clsAndLineStr == null ? ""
				: clsAndLineStr) + "\t:\t" + string;

		/**
		 * 记录错误日志到sd卡
		 */
		FileManager.saveStringToDefaultSdPath(message, LogFiles.commonLog, encryption);
	}

	/**
	 * 如果是调试模式，保存错误日志到文件
	 * 
	 * @param string
	 */
	public final static void saveLogIfDebug(String string,boolean encryption) {
		if (!DEBUG_ENABLED) {
			return;
		}

		saveLog(string,encryption);
	}

	/**
	 * 打印verbose信息
	 * 
	 * @param string
	 */
	public final static void v(Exception exception, String string) {

		Log.v(TAG, string);
	}

	/**
	 * 打印verbose信息
	 * 
	 * @param string
	 */
	public final static void v(String string) {

		Log.v(TAG, string);
	}

	/**
	 * 打印警告信息
	 * 
	 * @param string
	 */
	public final static void w(Exception exception, String string) {

		Log.w(TAG, string);
	}

	/**
	 * 打印警告信息
	 * 
	 * @param string
	 */
	public final static void w(String string) {

		Log.w(TAG, string);
	}

	/**
	 * Same frame listing as buildStackTraceMessage, but logged at warning level instead of
	 * returned.
	 */
	public static final void w_full(String e_msg) {
		String msg = e_msg + "\n";

		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		for (StackTraceElement e : stack) {
			if (e == null) {
				continue;
			}

			msg = msg + "at:" + e.getClassName() + "." + e.getMethodName()
					+ "(" + e.getFileName() + ":" + e.getLineNumber() + ")\n";
		}
		Log.w(TAG, msg);
	}

}
