package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs every 10 ms while recording. It samples the amplitude every tenth tick, ramps the shown
 * volume in between and reports the time each full second. It leaves the dialog's state alone: a tick
 * that runs after the stop button would otherwise set it back to recording.
 */
final class VolumeSamplingTask extends TimerTask {

	private static final float MIN_VOLUME = 0.2325f;
	private static final float MAX_VOLUME = 0.8325f;
	private static final float VOLUME_LOG_MAX = 110.0f;
	private static final int VOLUME_LOG_MIN = 65;
	private float previousVolume = 0.0f;
	private float volume = 0.0f;
	private float volumeStep = 0.0f;

	private RecordingDialog dialog;
	private final int maxDuration;

	VolumeSamplingTask(final RecordingDialog dialog, final int maxDuration) {
		this.dialog = dialog;
		this.maxDuration = maxDuration;
	}

	@Override
	public final void run() {
		dialog.elapsedMillis += 10;

		// True every 100 ms.
		if (dialog.elapsedMillis % 100 == 0) {
			volume = dialog.recorder.getMaxAmplitude();
			// ---------------------------------------------------
			if (volume > 1)
				volume = (float) (20 * Math.log10(volume));
			if (volume < VOLUME_LOG_MIN && volume > 0) {// 低于 65 时使用最小音量
				volume = MIN_VOLUME;
			} else {
				volume = Math.min(volume / VOLUME_LOG_MAX, MAX_VOLUME);
			}
			// ---------------------------------------------------
			// The shown volume ramps from the previous sample to the new one over the next ten ticks.
			volumeStep = (volume - previousVolume) / 10;
			float sample = volume;
			volume = previousVolume;
			previousVolume = sample;
		}
		volume += volumeStep;
		Message volumeMessage = dialog.handler.obtainMessage(RecordingDialog.MSG_UPDATE_VOLUME, volume);
		dialog.handler.sendMessage(volumeMessage);

		if (dialog.elapsedMillis % 1000 == 0) {
			// With a 30 s limit the time shows up to "00.30", and recording stops at 31000 ms.
			if (dialog.elapsedMillis > maxDuration) {// 如果超时
				Message timeMessage = dialog.handler.obtainMessage(RecordingDialog.MSG_RECORD_STOP);
				dialog.handler.sendMessage(timeMessage);
			} else {
				Message timeMessage = dialog.handler.obtainMessage(RecordingDialog.MSG_UPDATE_TIME, dialog.elapsedMillis);
				dialog.handler.sendMessage(timeMessage);
			}
		}
	}
}
