/*
 * Records mono 16-bit PCM from the microphone into a WAV file. create tries sample rates from
 * 44100 down to 8000 and keeps the first AudioRecord that initializes. prepare writes a header
 * with zero lengths, start begins recording, and stop writes the real lengths and closes the file,
 * so calls must come in that order. The package-private counters such as payloadSize and
 * maxAmplitude are only reset here and are left for AudioUpdateListener, which gets each periodic
 * notification. A MediaPlayer replays the finished file.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用 AudioRecord 录制单声道 16 位 PCM，写成 WAV 文件。每 120 毫秒的通知由 AudioUpdateListener 读取一段数据。
 */
public final class AudioCapture implements AudioControl {

	private static final int[] SAMPLE_RATES = { 44100, 22050, 11025, 8000 };

	static final int NOTIFY_PERIOD_MS = 120;

	private static final int HEADER_SIZE = 44;

	AudioRecord audioRecord;

	/**
	 * 不用 MediaRecorder 录制，回调 OnInfoListener 时为 null
	 */
	MediaRecorder mediaRecorder = null;

	MediaRecorder.OnInfoListener infoListener;

	RandomAccessFile outputFile;

	byte[] buffer;

	int payloadSize;

	int recordedMillis;

	int maxAmplitude;

	int maxDuration = Integer.MAX_VALUE;

	long maxFileSize = Long.MAX_VALUE;

	short bitsPerSample = 16;

	private final int sampleRate;

	private String outputPath;

	private MediaPlayer player;

	private AudioCapture(AudioRecord record, int sampleRate, int framePeriod) {
		this.audioRecord = record;
		this.sampleRate = sampleRate;
		// One period of 16-bit mono samples: at 44100 Hz, 5292 frames give a 10584-byte buffer.
		this.buffer = new byte[framePeriod * bitsPerSample / 8];
		record.setRecordPositionUpdateListener(new AudioUpdateListener(this));
		// The listener is called every framePeriod frames, about every 120 ms.
		record.setPositionNotificationPeriod(framePeriod);
	}

	/**
	 * 创建录音器，依次尝试各采样率
	 * @param compressed 只支持 false（不压缩的 PCM）
	 * @return 设备不支持时返回 null
	 */
	public static AudioCapture create(boolean compressed) {
		// Compressed recording is not offered, so true always gives null.
		if (compressed) {
			return null;
		}
		for (int rate : SAMPLE_RATES) {
			try {
				int framePeriod = rate * NOTIFY_PERIOD_MS / 1000;
				// The buffer holds at least two periods of 2-byte samples, or the platform minimum
				// if that is larger; at 8000 Hz that is 960*4 = 3840 bytes.
				int size = Math.max(framePeriod * 2 * 2, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				// An uninitialized record, for example at a rate the device lacks, is released and
				// the next rate is tried.
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					return new AudioCapture(record, rate, framePeriod);
				}
				record.release();
			} catch (Exception e) {
				AnySignLogger.w("AudioRecord " + rate + " Hz: " + e.getMessage());
			}
		}
		return null;
	}

	static short toShort(byte low, byte high) {
		// Joins a little-endian pair into a signed sample: low 0x34 and high 0x12 give 0x1234, and
		// the high byte's sign carries over.
		return (short) ((low & 0xff) | (high << 8));
	}

	/**
	 * 当前 WAV 文件的大小
	 */
	int getFileSize() {
		return HEADER_SIZE + payloadSize;
	}

	public void setOutputFile(String path) {
		this.outputPath = path;
	}

	@Override
	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	@Override
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	@Override
	public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
		this.infoListener = listener;
	}

	/**
	 * 打开输出文件并写入 WAV 文件头，长度在 stop 时填写
	 */
	public void prepare() throws IOException {
		if (outputPath == null) {
			throw new IllegalStateException("output file not set");
		}
		// A file still open from an earlier prepare is closed first, and setLength(0) drops any
		// old content.
		closeFile();
		outputFile = new RandomAccessFile(outputPath, "rw");
		outputFile.setLength(0);
		outputFile.writeBytes("RIFF");
		outputFile.writeInt(0);
		outputFile.writeBytes("WAVEfmt ");
		// RandomAccessFile writes big-endian, so each WAV number is byte-reversed to
		// little-endian.
		outputFile.writeInt(Integer.reverseBytes(16));
		outputFile.writeShort(Short.reverseBytes((short) 1));
		outputFile.writeShort(Short.reverseBytes((short) 1));
		outputFile.writeInt(Integer.reverseBytes(sampleRate));
		// The byte rate is sampleRate times 2 bytes per mono sample, such as 88200 at 44100 Hz.
		outputFile.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample / 8));
		outputFile.writeShort(Short.reverseBytes((short) (bitsPerSample / 8)));
		outputFile.writeShort(Short.reverseBytes(bitsPerSample));
		outputFile.writeBytes("data");
		outputFile.writeInt(0);
		payloadSize = 0;
		recordedMillis = 0;
		maxAmplitude = 0;
	}

	@Override
	public void start() {
		if (outputFile == null) {
			throw new IllegalStateException("not prepared");
		}
		audioRecord.startRecording();
		// The first read starts the periodic notifications; its data is not kept.
		audioRecord.read(buffer, 0, buffer.length);
	}

	/**
	 * 停止录音并填写 WAV 文件头中的长度
	 */
	@Override
	public void stop() {
		if (outputFile == null) {
			throw new IllegalStateException("not recording");
		}
		audioRecord.stop();
		try {
			outputFile.seek(4);
			// The RIFF size is the file size minus 8, that is 36 plus the data, and offset 40
			// holds the data size; with 10584 data bytes the RIFF field is 10620.
			outputFile.writeInt(Integer.reverseBytes(36 + payloadSize));
			outputFile.seek(40);
			outputFile.writeInt(Integer.reverseBytes(payloadSize));
		} catch (IOException e) {
			AnySignLogger.e("wav header could not be written: " + e.getMessage());
		}
		// The file is closed even if the header patch failed, so a second stop throws
		// IllegalStateException.
		closeFile();
	}

	private void closeFile() {
		if (outputFile != null) {
			try {
				outputFile.close();
			} catch (IOException e) {
				AnySignLogger.w(e.getMessage());
			}
			outputFile = null;
		}
	}

	@Override
	public void reset() {
		// Stops only an open recording, so reset before prepare or after stop does not throw.
		if (outputFile != null) {
			stop();
		}
		stopPlayback();
	}

	@Override
	public void release() {
		reset();
		audioRecord.release();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 上次调用以来的最大振幅
	 */
	@Override
	public int getMaxAmplitude() {
		int result = maxAmplitude;
		// Read and clear: each call returns the peak since the previous call, or 0 if nothing came
		// in.
		maxAmplitude = 0;
		return result;
	}

	@Override
	public void startPlayback() {
		try {
			if (player == null) {
				player = new MediaPlayer();
			}
			// reset lets the same player replay the file after an earlier play or error.
			player.reset();
			player.setDataSource(outputPath);
			player.prepare();
			player.start();
		} catch (Exception e) {
			AnySignLogger.w("playback failed: " + e.getMessage());
		}
	}

	@Override
	public void pausePlayback() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void stopPlayback() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * 录音的播放时长，毫秒
	 */
	@Override
	public int getDuration() {
		return player == null ? 0 : player.getDuration();
	}
}
