/*
 * Adapter that startAudioRecording installs on the AudioRecorder: it passes each recording event
 * to the plugin's current listener, if any, and clears the plugin's recordingAudio flag on stop,
 * save or denial, but not on start.
 */
package cn.org.bjca.anysign.android.api.plugin;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

final class AudioRecordCallback extends OnRecordStatusListener {

	private AnySignPlugin plugin;

	AudioRecordCallback(final AnySignPlugin anySignPlugin) {
		plugin = anySignPlugin;
	}

	@Override
	public final void onStopRecording() {
		if (plugin.listener != null) {
			plugin.listener.onStopRecording();
		}
		plugin.recordingAudio = false;
	}

	@Override
	public final void onDataSaved(final MediaType mediaType, final Object object) {
		if (plugin.listener != null) {
			// Always reported as audio, whatever mediaType the recorder passed in.
			plugin.listener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, object);
		}
		plugin.recordingAudio = false;
	}

	@Override
	public final void onPermissionDenied() {
		if (plugin.listener != null) {
			plugin.listener.onPermissionDenied();
		}
		plugin.recordingAudio = false;
	}

	@Override
	public final void onStartRecording() {
		if (plugin.listener != null) {
			plugin.listener.onStartRecording();
		}
	}
}
