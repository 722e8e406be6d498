/*
 * Handles limit events for a WAV session, stopping the stored AudioCapture instead of the
 * MediaRecorder passed in. Reaching the maximum duration stops and saves only when no UI is shown,
 * while reaching the maximum file size always stops without saving. Each handled event clears
 * AudioRecorder's static recording flag, even when stop throws IllegalStateException, and other
 * info codes are ignored.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

/**
 * 录制监听
 */
final class WaveInfoListener implements MediaRecorder.OnInfoListener {

    private AudioRecorder owner;
    private final AudioObj audioObj;

    private final AudioCapture waveRecorder;

    WaveInfoListener(AudioRecorder owner, AudioObj audioObj, AudioCapture waveRecorder) {

        this.owner = owner;
        this.audioObj = audioObj;
        this.waveRecorder = waveRecorder;

    }

    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {
        switch (what) {
            //max  duration
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                try {
                    // In UI mode the capture is left running here, and only the shared flag is
                    // reset.
                    if (!audioObj.isShowAudioUI()) {// 静默录制时直接保存录制的音频
                        waveRecorder.stop();
                        if (owner.listener != null) {
                            owner.listener.onStopRecording();
                            // Called only when a listener exists, so with none set the recorder
                            // stays held and the bytes stay in the cache file.
                            owner.save();
                        }
                    }
                    AudioRecorder.recording = false;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AnySignLogger.e(e,"Recorder stopped before start().");
                    AudioRecorder.recording = false;
                }
                break;
            //max file size
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                try {
                    // Stops regardless of UI mode; the recording stays in the cache until save()
                    // is called.
                    waveRecorder.stop();
                    if (owner.listener != null) {
                        owner.listener.onStopRecording();
                    }
                    AudioRecorder.recording = false;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AnySignLogger.e(e,"Recorder stopped before start().");
                    AudioRecorder.recording = false;
                }
                break;
        }
    }
}
