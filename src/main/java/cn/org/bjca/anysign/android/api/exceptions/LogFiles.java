/*
 * Two constant log file names kept in one place.
 */
package cn.org.bjca.anysign.android.api.exceptions;

/**
 * 日志文件名
 */
public final class LogFiles {

	public static final String commonLog = "anysign_common.log";

	public static final String exceptionLog = "anysign_exception.log";
}
