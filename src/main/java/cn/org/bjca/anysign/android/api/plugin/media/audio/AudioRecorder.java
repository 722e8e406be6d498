/*
 * Drives audio capture through one shared instance. start() picks a 3GP or WAV backend from the
 * AudioObj's format string and reuses or replaces the held recorder. It points the recorder at the
 * app-cache file "audioRecord" with duration and size limits, then either opens a non-cancelable
 * recording dialog or starts capture silently. Status goes out through an OnRecordStatusListener:
 * onStartRecording, onStopRecording, onDataSaved with the file bytes, and onPermissionDenied when
 * start fails. The static recording flag blocks a second start; stop, save, reset and getInstance
 * clear it, and so do the info listeners when a limit is reached. The expected order is
 * setListener, start, then stop (which saves in silent mode) or save.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.recorder.RecordingDialog;

/**
 *@类作用：录制音频的操作类，类似门面模式实现AudioControl的功能
 */
public class AudioRecorder {

    /**
     * Singleton created lazily by getInstance(); every caller shares its recorder, listener and
     * session state.
     */
    private static AudioRecorder instance;


    private AudioObj audioObj;

    private Context context;

    /**
     * Holds either a ThreeGppRecorder or an AudioCapture; it is reused after reset() only when it
     * already has the type the requested format needs, otherwise it is released and replaced.
     */
    private AudioControl recorder;


    /**
     * Static so the package's info listeners can clear it directly when a limit stops capture;
     * while it is true, start() refuses a new session.
     */
    static boolean recording = false;


    /**
     * 2 * 1024 * 1024 = 2,097,152, applied as the size limit to both recorder kinds.
     */
    final static int MAX_FILE_SIZE = 2 * 1024 * 1024;// 2Mb


    private String outputFile;

    private RecordingDialog recordDialog;

    /**
     * Package-visible because both info listeners read it as owner.listener; set it before
     * start(), since the dialog receives it at that point.
     */
    OnRecordStatusListener listener;

    /**
     * The dialog cannot be dismissed by touching outside or by back, and its window background is
     * transparent.
     */
    private void showRecordDialog(Context context, AudioObj audioObj, OnRecordStatusListener listener) {

        if (recordDialog != null) {
            recordDialog = null;
        }

        // In UI mode start() does not call startRecording() itself; the dialog receives this
        // instance, the AudioObj and the listener instead.
        recordDialog = new RecordingDialog(context, this, audioObj, listener);
        recordDialog.setCanceledOnTouchOutside(false);
        recordDialog.setCancelable(false);
        recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recordDialog.show();
    }


    /**
     * Reuses the recorder only when it is already a ThreeGppRecorder, after a reset; a recorder of
     * the other type is released and replaced.
     */
    private boolean startMediaRecorder(final Context context, final AudioObj audioObj) {

        // Same setup as start()'s 3GP branch, but it neither checks the recording flag nor calls
        // onPermissionDenied when a silent start fails.
        boolean started = false;
        this.context = context;
        this.audioObj = audioObj;
        if(recorder == null){
            recorder = new ThreeGppRecorder(context,audioObj);
        }else if(!  (recorder instanceof ThreeGppRecorder)){
            releaseRecorder();
            recorder = new ThreeGppRecorder(context,audioObj);
        }else{
            recorder.reset();
        }

        ThreeGppRecorder mediaRecorder = (ThreeGppRecorder) recorder;
        mediaRecorder.setOnInfoListener( new RecorderInfoListener(this,audioObj,mediaRecorder));

        // Fixed cache file name, the same one save() reads back, so every session writes to one
        // file.
        mediaRecorder.setOutputFile(FileManager.getAppCacheDir(context)+"audioRecord");
        // The value is multiplied by 1000; for example, a getMaxDuration() of 30 becomes 30000.
        mediaRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
        mediaRecorder.setMaxFileSize(MAX_FILE_SIZE);


        if (audioObj.isShowAudioUI()) {
            // 展示录音视图
            showRecordDialog(context, audioObj, listener);
        } else {
            started = startRecording();
            if (!started) {
                return started;
            }
        }

        recording = true;
        return true;

    }

    /**
     * WAV counterpart of startMediaRecorder; it returns false, leaving the flag untouched, when
     * AudioCapture.create(false) yields null on an unsupported device.
     */
    private boolean startWaveRecorder(final Context context, final AudioObj audioObj) {

        boolean started = false;
        this.context = context;
        this.audioObj = audioObj;

        if(recorder == null){
            recorder = AudioCapture.create(false);
            if(recorder == null){
                AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                return started;
            }
        }else if(!  (recorder instanceof AudioCapture)){
            releaseRecorder();
            recorder = AudioCapture.create(false);
            if(recorder == null){
                AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                return started;
            }
        }else{
            recorder.reset();
        }

        AudioCapture waveRecorder = (AudioCapture) recorder;
        waveRecorder.setOnInfoListener( new WaveInfoListener(this,audioObj,waveRecorder));

        waveRecorder.setOutputFile(FileManager.getAppCacheDir(context)+"audioRecord");
        waveRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
        waveRecorder.setMaxFileSize(MAX_FILE_SIZE);


        if (audioObj.isShowAudioUI()) {
            // 展示录音视图
            showRecordDialog(context, audioObj, listener);
        } else {
            started = startRecording();
            if (!started) {
                return started;
            }
        }

        recording = true;
        return true;

    }

    /**
     * Nulling the field makes the next start() create a new recorder instead of reusing the
     * released one.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;

        }
    }

    public final void setListener(OnRecordStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 开始录制音频 <br/>
     * 根据{@link AudioObj#isShowAudioUI()} 的设置决定是否展示录音UI <br/>
     * 如果展示UI：启动{@link #showRecordDialog(Context, AudioObj, OnRecordStatusListener)} showRecordDialog() <br/>
     * 如果静默录制通过{@link #startRecording()}直接开始录制，之后通过{@link #stop(AudioObj)}停止录制并保存音频数据 <br/>
     * 启动失败时回调 OnRecordStatusListener#onPermissionDenied()
     */
    public final boolean start(Context context, AudioObj audioObj) {
        // While a session is active, start() returns false at once, without calling
        // onPermissionDenied.
        if (recording) {
            return false;
        }
        boolean started = false;


        // Only the exact string "3gp" selects 3GP; any other value takes the WAV path.
        int format = AudioFormat.getFormatCode(audioObj);

        switch (format) {

            case AudioFormat.FORMAT_3GP:
                this.context = context;
                this.audioObj = audioObj;

                if(recorder == null){
                    recorder = new ThreeGppRecorder(context,audioObj);
                }else if(!  (recorder instanceof ThreeGppRecorder)){
                    releaseRecorder();
                    recorder = new ThreeGppRecorder(context,audioObj);
                }else{
                    recorder.reset();
                }

                ThreeGppRecorder mediaRecorder = (ThreeGppRecorder) recorder;
                mediaRecorder.setOnInfoListener( new RecorderInfoListener(this,audioObj,mediaRecorder));

                mediaRecorder.setOutputFile(FileManager.getAppCacheDir(context)+"audioRecord");
                mediaRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
                mediaRecorder.setMaxFileSize(MAX_FILE_SIZE);
                // With the UI shown, the session counts as started once the dialog appears, even
                // though startRecording() has not run in this method.
                if (audioObj.isShowAudioUI()) {
                    // 展示录音视图
                    showRecordDialog(context, audioObj, listener);
                    started = true;
                } else {
                    started = startRecording();
                }

                if (started) {
                    recording = true;
                }

                break;

            case AudioFormat.FORMAT_WAV:
                this.context = context;
                this.audioObj = audioObj;

                if(recorder == null){
                    recorder = AudioCapture.create(false);
                    // create(false) can return null; the break leaves started false, so
                    // onPermissionDenied fires below and the recorder field stays null.
                    if(recorder == null){
                        AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                        started = false;
                        break;
                    }
                }else if(!  (recorder instanceof AudioCapture)){
                    releaseRecorder();
                    recorder = AudioCapture.create(false);
                    if(recorder == null){
                        AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                        started = false;
                        break;
                    }
                }else{
                    recorder.reset();
                }

                AudioCapture waveRecorder = (AudioCapture) recorder;
                waveRecorder.setOnInfoListener( new WaveInfoListener(this,audioObj,waveRecorder));

                waveRecorder.setOutputFile(FileManager.getAppCacheDir(context)+"audioRecord");
                waveRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
                waveRecorder.setMaxFileSize(MAX_FILE_SIZE);


                if (audioObj.isShowAudioUI()) {
                    // 展示录音视图
                    showRecordDialog(context, audioObj, listener);
                } else if (!startRecording()) {
                    // 静默录制启动失败时 started 保持 false，随后回调 onPermissionDenied()
                    break;
                }

                // Reached after the dialog is shown or after a successful silent start.
                recording = true;
                started = true;

                break;

            default: {
                started = false;

            }

        }
        // Every failed path (create failure, silent start failure, unknown code) reports
        // onPermissionDenied when a listener is set.
        if (!started) {
            if (listener != null) {
                listener.onPermissionDenied();
            }
        }
        return started;
    }

    /**
     * Clears the flag whether or not stop succeeded; when the recorder is missing or stop throws,
     * it returns false and nothing is saved.
     */
    public final boolean stop(AudioObj audioObj) {

        boolean stoped = false;
        stoped = stopRecording();
        recording = false;
        if (stoped) {

            if (!audioObj.isShowAudioUI()) {// 静默录制时直接保存录制的音频
                save();
            }
        } else {
            return false;
        }
        return true;

    }

    // ####################################Media Recorder

    public final boolean startRecording() {

        // context, audioObj and recorder must all come from a prior start(); if any is null,
        // nothing is prepared and onStartRecording is not sent.
        if (context == null) {
            AnySignLogger.w("recorder could not be started, Context is null.");
            return false;

        }
        if (audioObj == null) {
            AnySignLogger.w("recorder could not be started, AudioObj is null.");
            return false;

        }
        if (recorder == null) {
            AnySignLogger.w("recorder could not be started, MediaRecorder is null.");
            return false;

        }

        if (recorder instanceof ThreeGppRecorder) {
            ThreeGppRecorder mediaRecorder = (ThreeGppRecorder) recorder;

            // prepare and start are caught separately so the log shows which step failed; either
            // failure returns false before the listener is told.
            try {
                // 根据配置设置数据将会进行编码

                mediaRecorder.prepare();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                return false;
            }

            try {
                mediaRecorder.start();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
                return false;
            }
        }
        // For WAV, prepare and start share one try; a recorder of neither type skips both blocks
        // and is still reported as started.
        if (recorder instanceof AudioCapture) {
            AudioCapture waveRecorder = (AudioCapture) recorder;

            try {
                // 根据配置设置数据将会进行编码
                waveRecorder.prepare();
                waveRecorder.start();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
                return false;
            }


        }
        if (listener != null) {
            listener.onStartRecording();
        }
        // Set here as well because this public method can be reached without going through
        // start().
        recording = true;
        return true;

    }

    /**
     * Detaches the info listener before stopping so the limit handlers are no longer attached to
     * this session; onStopRecording is sent only after stop() returns normally.
     */
    public final boolean stopRecording() {

        boolean stoped = false;
        if (recorder == null) {
            AnySignLogger.w("Wave recorder could not be stoped, MediaRecorder is null.");
            return stoped;

        }
        try {
            recorder.setOnInfoListener(null);
            recorder.stop();
            stoped = true;
        } catch (Exception e) {
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
            return stoped;
        }
        if (listener != null) {
            listener.onStopRecording();
        }
        return stoped;
    }

    /**
     * Reads "audioRecord" only when a listener exists and passes its bytes (or null on a read
     * failure) to onDataSaved, then clears the flag and releases the recorder; it returns true
     * only if there was a recorder to release.
     */
    public final boolean save() {

        boolean result = false;
        if(context == null ){
            AnySignLogger.w("Wave recorder could not be saved, Context is null.");
            return false;
        }

        if (listener != null) {
            byte[] bytes = FileManager.readBytesFromAppCache(context, "audioRecord", true);
            if (bytes != null) {
                listener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, bytes);
            } else {
                listener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, null);
                AnySignLogger.saveLog("onMediaStopPlaying():read media failed", true);
            }
        }

        recording = false;
        if (recorder != null) {
            releaseRecorder();

            result = true;
        }
        return result;
    }

    //####################################Media Player

    public final boolean play() {
        // Playback goes through the held recorder, so after save() or reset() has released it,
        // play() returns false.
        boolean result = false;
        if (recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return result;

        }
        try {
            recorder.startPlayback();
            result = true;
        } catch (Exception e) {
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());

        }
        return result;
    }

    /**
     * Stops playback on the held recorder; any exception is logged and yields false.
     */
    public final boolean pause() {
        boolean result = false;
        if (recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return result;

        }
        try {
            recorder.stopPlayback();
            result = true;
        } catch (Exception e) {
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());

        }
        return result;
    }

    /**
     * Reports the recorder's getDuration(), or 0 when there is no recorder.
     */
    public final int getCurrentPosition() {
        int result = 0;
        if (recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return result;

        }
        result = recorder.getDuration();
        return result;
    }

    /**
     * Amplitude from the current recorder; 0 when none is held, for example after save().
     */
    public final int getMaxAmplitude() {
        int result = 0;
        if (recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return result;

        }
        result = recorder.getMaxAmplitude();
        return result;
    }

    /**
     * Creation is guarded by the class lock; each call also clears the static recording flag,
     * which lifts the start() guard even in the middle of a session.
     */
    public static AudioRecorder getInstance() {
        synchronized (AudioRecorder.class) {
            recording = false;
            if (instance == null) {
                instance = new AudioRecorder();
            }
        }
        return instance;
    }

    /**
     * After this, the listener must be set again, and startRecording() fails its null checks until
     * start() runs again.
     */
    public final void reset() {
        releaseRecorder();
        listener = null;
        listener = null;
        audioObj = null;
        recording = false;
        recorder = null;
        context = null;
        audioObj = null;

        recordDialog = null;


    }

    /**
     * Maps the AudioObj's format string to the two codes that start() switches on.
     */
    static final class AudioFormat {

        private static final int FORMAT_3GP = 0x0001;

        private static final int FORMAT_WAV = 0x0002;

        private AudioFormat() {

        }

        /**
         * The comparison is case-sensitive, so "3GP" selects WAV; a null format string makes
         * equals throw NullPointerException.
         */
        protected static final int getFormatCode(AudioObj audioObj) {
            String format = audioObj.getAudioFormat();
            if (format.equals("3gp")) {
                return FORMAT_3GP;
            }
            else {
                return FORMAT_WAV;
            }
        }
    }
}
