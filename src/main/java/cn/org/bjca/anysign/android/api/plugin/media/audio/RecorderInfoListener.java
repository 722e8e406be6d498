/*
 * Reacts to limit events in a 3GP session by acting on the stored ThreeGppRecorder rather than on
 * the MediaRecorder argument. At the duration limit it stops and saves only in silent mode; at the
 * size limit it always stops but does not save. In both handled cases, including a stop that
 * throws IllegalStateException, it clears AudioRecorder's shared recording flag, and it ignores
 * any other info code.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

/**
 * 录制监听
 */
final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    private AudioRecorder owner;
    private final AudioObj audioObj;

    private final ThreeGppRecorder mediaRecorder;

    RecorderInfoListener(AudioRecorder owner, AudioObj audioObj, ThreeGppRecorder mediaRecorder) {

        this.owner = owner;
        this.audioObj = audioObj;
        this.mediaRecorder = mediaRecorder;

    }

    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                try {
                    // With the UI shown, nothing is stopped here; only the flag is cleared.
                    if (!audioObj.isShowAudioUI()) {// 静默录制时直接保存录制的音频
                        mediaRecorder.stop();
                        if (owner.listener != null) {
                            owner.listener.onStopRecording();
                            // save() sits inside the listener check, so without a listener the
                            // data is not delivered and the recorder is not released.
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
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                try {
                    // The size branch leaves the data in the cache file; delivering it takes a
                    // later save() call.
                    mediaRecorder.stop();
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
