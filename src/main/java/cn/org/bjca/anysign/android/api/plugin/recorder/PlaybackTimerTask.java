/*
 * Timer task run once a second during playback; it advances the dialog's elapsed count and posts
 * either a time update or MSG_PLAY_STOP to the dialog's handler.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.os.Message;

import java.util.TimerTask;

final class PlaybackTimerTask extends TimerTask {
	private RecordingDialog dialog;
	private final int maxElapsedMillis;

	PlaybackTimerTask(final RecordingDialog dialog, final int maxElapsedMillis) {
		this.dialog = dialog;
		this.maxElapsedMillis = maxElapsedMillis;
	}

	@Override
	public final void run() {
		// 播放中
		dialog.state = RecordingDialog.STATE_PLAYING;
		// Example: with a limit of 5000, ticks reaching 1000 to 5000 update the time and the tick
		// reaching 6000 stops playback.
		dialog.elapsedMillis += 1000;
		// 如果时间已达到预算，则停止播放，否则更新时间
		if (dialog.elapsedMillis > maxElapsedMillis) {
			Message message = dialog.handler.obtainMessage(RecordingDialog.MSG_PLAY_STOP);
			dialog.handler.sendMessage(message);
		} else {
			Message message = dialog.handler.obtainMessage(RecordingDialog.MSG_UPDATE_TIME, dialog.elapsedMillis);
			dialog.handler.sendMessage(message);
		}
	}
}
