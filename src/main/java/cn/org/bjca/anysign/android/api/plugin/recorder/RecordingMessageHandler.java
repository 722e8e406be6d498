package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.anysign.android.api.plugin.AnySignPlugin;

/**
 * Runs on the dialog's handler thread, so this is where timer updates reach the views.
 */
final class RecordingMessageHandler implements Handler.Callback {
	private RecordingDialog dialog;

	RecordingMessageHandler(final RecordingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean handleMessage(final Message msg) {

		// 更新时间
		if (msg.what == RecordingDialog.MSG_UPDATE_TIME) {
			// The tasks send obj as a boxed Integer for the time and a boxed Float for the volume.
			int milliseconds = (Integer) msg.obj;
			dialog.timeText.setText(AnySignPlugin.formatDuration(milliseconds));
		}
		// 录音时间结束
		if (msg.what == RecordingDialog.MSG_RECORD_STOP) {
			dialog.stopRecording();
		}
		// 录音播放时间结束
		if (msg.what == RecordingDialog.MSG_PLAY_STOP) {
			dialog.stopPlayback();
		}
		// 更新音量
		if (msg.what == RecordingDialog.MSG_UPDATE_VOLUME) {
			float volume = (Float) msg.obj;
			dialog.volumeView.setVolume(volume);
		}
		// Returning true marks every message as handled.
		return true;
	}
}
