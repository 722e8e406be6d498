/*
 * Front end for taking a photo or recording audio through the signing plugin. The Context
 * constructor finds the missing permissions and manifest activities, logs them in a box, and
 * stores the lists in PermissionList and ActivityList, which takePhoto and startAudioRecording
 * consult before starting. Only one capture runs at a time: takePhoto and startAudioRecording set
 * capturingPhoto or recordingAudio, and PhotoCaptureCallback or AudioRecordCallback clears them
 * when the capture ends. Those callbacks also forward each event to the listener given to
 * setRecordStatusListener.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ActivityList;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.media.audio.AudioRecorder;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraHolder;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPhotoManager;

import java.sql.Timestamp;
import java.util.ArrayList;

public class AnySignPlugin {

	/**
	 * 构造方法
	 */
	public AnySignPlugin() {

	}

	/**
	 * 构造方法，对插件可用性进行检测
	 * @param context 实现插件功能的 Context，可以是 Activity 实例
	 */
	public AnySignPlugin(final Context context) {
		// initialized stays false until both checks below have run, so a plugin made with the
		// no-argument constructor answers every capture call with ERROR_API_NOT_INITED.
		initialized = false;
		capturingPhoto = false;
		recordingAudio = false;
		this.context = context;
		config = ConfigManager.getInstance(context);

		config.clearBuffer();
		// 检测权限
		// Check permissions
		ArrayList<String> unsupportedPermissions = config.getUnsupportedPermissions();
		// A null or empty list means nothing is missing and no warning is printed; the list, null
		// or not, is still handed to PermissionList below.
		if (unsupportedPermissions != null && unsupportedPermissions.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			// %-55s left-justifies each text in 55 columns, so the trailing | forms the right edge
			// of the box drawn by the dash lines.
			AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
			AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			String missing = "";
			for (String s : unsupportedPermissions) {
				missing += String.format("%-55s|\n", "| " + s);
			}
			AnySignLogger.w(missing);
			AnySignLogger.w("--------------------------------------------------------");

			AnySignLogger.saveLogIfDebug(missing, true);
		}
		// takePhoto and startAudioRecording query this list through PermissionList.hasPermission
		// before starting.
		PermissionList.setUnsupportedList(unsupportedPermissions);

		ArrayList<String> undeclaredActivities = config.getUndeclaredActivities();
		if (undeclaredActivities != null && undeclaredActivities.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires activities in manifest:"));
			AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			String missing = "";
			for (String s : undeclaredActivities) {
				missing += String.format("%-55s|\n", "| " + s);
			}
			AnySignLogger.w(missing);
			AnySignLogger.w("--------------------------------------------------------");

			AnySignLogger.saveLogIfDebug(missing, true);
		}
		// takePhoto checks CameraActivity against this list before opening the camera.
		ActivityList.setUnsupportedList(undeclaredActivities);

		initialized = true;
	}

	/**
	 * 将音频的时长转换成 xx.xx 的形式。
	 * @param milliseconds 音频的时长，单位是毫秒
	 * @return 时长字符串
	 */
	public static String formatDuration(final int milliseconds) {
		// Whole minutes, then the leftover whole seconds; remaining milliseconds are dropped.
		// Example: 125400 ms gives minute 2, second 5, and the result "02.05".
		int minute = milliseconds / AnySignPlugin.MILLIS_PER_MINUTE;
		int second = (milliseconds - minute * AnySignPlugin.MILLIS_PER_MINUTE) / AnySignPlugin.MILLIS_PER_SECOND;
		return padTwo(minute) + "." + padTwo(second);
	}

	/**
	 * 将 number 这个数字进行补全
	 * @param number 需要补全的数字
	 * @return 如果 number 大于等于10，则原样输出；否则在高位补0
	 */
	public static String padTwo(final int number) {
		// Only 0 to 9 get a leading zero; 10 and above, including three digits such as 120, are
		// returned as they are.
		if (number >= 10) {
			return String.valueOf(number);
		} else {
			return "0" + number;
		}
	}

	/**
	 * 获取插件版本
	 * @return 版本号字符串
	 */
	public static String getVersion() {
		return "AnySign_V1.3.1_Plugin_1.0.3.28399";
	}

	/**
	 * Takes seconds, unlike formatDuration, and joins with a colon: 75 gives minutes 1, seconds 15
	 * and "01:15".
	 */
	private static final String formatMinutesSeconds(final int duration) {
		int minutes = duration / 60;
		int seconds = duration - minutes * 60;
		return padTwo(minutes) + ":" + padTwo(seconds);
	}

	/**
	 * Current epoch milliseconds as a decimal string.
	 */
	private static String currentTimestamp() {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		return String.valueOf(timestamp.getTime());
	}

	private static final int MILLIS_PER_MINUTE = 60000;
	private static final int MILLIS_PER_SECOND = 1000;
	/**
	 * Read by PhotoCaptureCallback to load the captured bitmap; takePhoto requires it to be an
	 * Activity.
	 */
	Context context;
	private ConfigManager config;
	private AudioRecorder recorder;
	/**
	 * Read by both callback classes each time an event arrives, so a later setRecordStatusListener
	 * redirects events of a capture already running, and null silences them.
	 */
	OnRecordStatusListener listener;
	private String versionTag;
	private boolean initialized;
	/**
	 * Both flags are cleared by the callbacks when a capture ends; startAudioRecording and
	 * takePhoto refuse to start while either is true.
	 */
	boolean capturingPhoto;
	boolean recordingAudio;
	private AudioObj audio;

	/**
	 * 停止录音
	 * @return 0：录音已停止，否则返回错误值。
	 */
	public final int stopAudioRecording() {

		// The checks run in this order, so an uninitialised plugin reports ERROR_API_NOT_INITED
		// even when no recording is running.
		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		if (!recordingAudio) {
			return SignPluginAPI.ERROR_AUDIO_RECORDING_IS_OVER;
		}
		if (null == recorder) {
			return SignPluginAPI.ERROR_AUDIO_MEDIARECORDER_NULL;
		}

		// recordingAudio is not cleared here; that happens when AudioRecordCallback receives a
		// stop, save or denial event.
		return this.recorder.stop(this.audio) ? SignPluginAPI.SUCCESS : SignPluginAPI.ERROR_AUDIO_OCCUPIED;
	}

	public final int startAudioRecording(AudioObj audioObj) {

		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		if (null == audioObj) {
			return SignPluginAPI.ERROR_AUDIO_CONFIG_NULL;
		}
		if (capturingPhoto || recordingAudio) {
			return SignPluginAPI.ERROR_AUDIO_IS_REPEAT_CALL;
		}
		if (!PermissionList.hasPermission(Manifest.permission.RECORD_AUDIO)) {
			return SignPluginAPI.ERROR_AUDIO_WRONG_PERMISSION_CONFIG;
		}
		// Stored before starting, so stopAudioRecording later stops into the same object.
		audio = audioObj;
		// The recorder is kept across recordings and only dropped by release.
		if (null == recorder) {
			recorder = AudioRecorder.getInstance();
		}
		// A new callback per recording, bound to this plugin, so its events update this object's
		// flag and listener.
		AudioRecordCallback recordCallback = new AudioRecordCallback(this);
		recorder.setListener(recordCallback);
		// The flag is true only if the recorder reports that it started; on false the call returns
		// ERROR_AUDIO_OCCUPIED and a new attempt is allowed.
		recordingAudio = recorder.start(context, audio);
		return recordingAudio ? SignPluginAPI.SUCCESS : SignPluginAPI.ERROR_AUDIO_OCCUPIED;
	}

	/**
	 * 拍摄照片
	 * @param photo  照片属性 cn.org.bjca.anysign.android.api.plugin.PhotoObj。
	 * @return 0：调用成功，否则返回错误值。
	 */
	public final int takePhoto(final PhotoObj photo) {

		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		if (photo == null) {
			return SignPluginAPI.ERROR_TAKEPIC_CONFIG_NULL;
		}
		if (capturingPhoto || recordingAudio) {
			return SignPluginAPI.ERROR_TAKEPIC_IS_REPEAT_CALL;
		}
		// CameraPhotoManager.takePhoto takes an Activity, so an application or service Context is
		// refused here instead of failing at the cast.
		if (!(context instanceof Activity)) {
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_CONTEXT;
		}
		if (!PermissionList.hasPermission(Manifest.permission.CAMERA)) {
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_PERMISSION_CONFIG;
		}
		if (!ActivityList.hasActivity(CameraActivity.class.getName())) {
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_MANIFESTACTIVITY_CONFIG;
		}
		// The listener is installed on the CameraHolder before the capture begins, so the open and
		// finish events reach PhotoCaptureCallback, which clears capturingPhoto.
		PhotoCaptureCallback photoCallback = new PhotoCaptureCallback(this, photo);
		CameraHolder.getInstance().setListener(photoCallback);
		CameraPhotoManager.getInstance(context);
		CameraPhotoManager.setPhotoObj(photo);
		CameraPhotoManager.getInstance(context).takePhoto((Activity) context);
		capturingPhoto = true;

		return SignPluginAPI.SUCCESS;
	}

	/**
	 * 设置当前上下文
	 * @param context  Activity 等上下文引用
	 */
	public final void setContext(final Context context) {

		// A null argument is ignored and the previous context and config stay in use; initialized
		// is not changed, so this does not revive a released plugin.
		if (null == context) {
			return;
		}
		this.context = context;
		this.config = ConfigManager.getInstance(context);
	}

	/**
	 * 设置拍照和录音功能的回调函数
	 * @param callback  为new OnRecordStatusListener() 对象。
	 */
	public final void setRecordStatusListener(final OnRecordStatusListener callback) {

		listener = callback;
	}

	/**
	 * 释放插件对象
	 */
	public final void release() {
		// After this, every capture method returns 31050101 until a new plugin is constructed. A
		// recording in progress is stopped and its callback dropped.
		if (recordingAudio && null != recorder) {
			recorder.reset();
		}
		initialized = false;
		capturingPhoto = false;
		recordingAudio = false;
		listener = null;
		recorder = null;
		audio = null;
		context = null;
		// config is null for a plugin made with the no-argument constructor, hence the check.
		if(null != config) {
			config.recycle();
		}
	}

}
