/*
 * Contract for a photo and audio plug-in: given a Context and an OnRecordStatusListener, it
 * records and takes pictures from config objects, each call returning an int.
 */
package cn.org.bjca.anysign.android.api.Interface;

import android.content.Context;

import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 * 拍照和录音插件接口
 */
public interface ISignPluginAPI {

	void finalizeAPI();

	String getAPIVersion();

	void setContext(Context ctx);

	void setOnRecordStatusListener(OnRecordStatusListener listener);

	int startAudioRecording(AudioObj config);

	int stopAudioRecording();

	int takePicture(PhotoObj config);
}
