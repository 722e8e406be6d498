/*
 * Public entry point of the plugin, implementing ISignPluginAPI by forwarding each call to one
 * AnySignPlugin built from the given context. It also defines the integer result codes: SUCCESS is
 * 0, and every error code starts with 3105, whose next two digits group them as 01 for the API not
 * being initialised, 02 for taking pictures and 03 for audio recording.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.ISignPluginAPI;
import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;

public class SignPluginAPI implements ISignPluginAPI {

	public static final int SUCCESS = 0;

    public static final int ERROR_API_NOT_INITED = 31050101;
	public static final int ERROR_TAKEPIC_CONFIG_NULL = 31050201;
	public static final int ERROR_TAKEPIC_IS_REPEAT_CALL = 31050202;
	public static final int ERROR_TAKEPIC_WRONG_CONTEXT = 31050203;
	public static final int ERROR_TAKEPIC_WRONG_PERMISSION_CONFIG = 31050204;
	public static final int ERROR_TAKEPIC_WRONG_MANIFESTACTIVITY_CONFIG = 31050205; //AndroidManifest.xml是否注册了Activity
	public static final int ERROR_TAKEPIC_CAMERA_INIT_FAILED = 31050206; // 摄像头初始化失败
	public static final int ERROR_TAKEPIC_NATIVE_EXCEPTION = 31050207; // 拍照处理异常
	public static final int ERROR_TAKEPIC_PERMISSION_DENIED = 31050208; // 相机操作-用户拒绝权限

	public static final int ERROR_AUDIO_CONFIG_NULL = 31050301;
	public static final int ERROR_AUDIO_IS_REPEAT_CALL = 31050302;
	public static final int ERROR_AUDIO_MEDIARECORDER_NULL = 31050303;  //麦克风初始化失败
	public static final int ERROR_AUDIO_WRONG_PERMISSION_CONFIG = 31050304;
	public static final int ERROR_AUDIO_OCCUPIED = 31050305; //录音设备被占用
	public static final int ERROR_AUDIO_RECORDING_IS_OVER = 31050306; //录音已结束
	public static final int ERROR_AUDIO_PERMISSION_DENIED = 31050307; //麦克风操作-用户拒绝权限

	/**
	 * Assigned only in the constructor, so every method here acts on the same plugin object.
	 */
	private AnySignPlugin implementation;
	
	public SignPluginAPI(Context context){
		implementation = new AnySignPlugin(context);
	}
	
	@Override
	public void finalizeAPI() {
		implementation.release();
	}

	@Override
	public String getAPIVersion() {
		// Returns a fixed string rather than asking the implementation.
		return "AnySign_V1.3.1_Plugin_1.0.3.28399";
	}

	@Override
	public void setContext(Context ctx) {
		implementation.setContext(ctx);
	}
	
	@Override
	public void setOnRecordStatusListener(OnRecordStatusListener listener) {
		implementation.setRecordStatusListener(listener);
	}
	
	@Override
	public int startAudioRecording(AudioObj config) {
		return implementation.startAudioRecording(config);
	}

	/**
	 * Stopping delegates to the implementation and passes its return code through unchanged.
	 */
	@Override
	public int stopAudioRecording() {
		return implementation.stopAudioRecording();
	}

	/**
	 * The names differ: takePicture calls takePhoto and returns its code unchanged.
	 */
	@Override
	public int takePicture(PhotoObj config) {
		return implementation.takePhoto(config);
	}
}
