/*
 * Non-cancelable dialog for recording a clip, playing it back and saving it through an
 * AudioRecorder. Button taps in onClick move the state field between idle, recording, recorded and
 * playing. Starting a recording or playback also starts a daemon Timer whose task advances
 * elapsedMillis and posts messages to handler; RecordingMessageHandler applies them to timeText
 * and volumeView, or calls stopRecording or stopPlayback once the limit passes. Saving calls
 * recorder.save and dismisses, and detaching from the window resets the recorder and drops the
 * timer, handler and references.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.media.audio.AudioRecorder;

import java.util.Timer;
import java.util.TimerTask;

public final class RecordingDialog extends Dialog implements View.OnClickListener {

	private static final int STATE_BUSY = 4;
	private static final int STATE_IDLE = 1;
	/**
	 * Also written by PlaybackTimerTask.
	 */
	int state = RecordingDialog.STATE_IDLE;
	private AudioObj audio;
	/**
	 * Package-private because VolumeSamplingTask reads its amplitude.
	 */
	AudioRecorder recorder;
	private OnRecordStatusListener listener;
	private Context context;
	private Button saveButton;
	private Button playButton;
	private Button recordButton;
	/**
	 * timeText and volumeView are written by RecordingMessageHandler on the handler's thread.
	 */
	TextView timeText;
	VolumeView volumeView;
	private ConfigManager config;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Created without a Looper argument, so messages run on the thread that builds the dialog; the
	 * timer tasks post here instead of touching views from the timer thread.
	 */
	Handler handler = new Handler(new RecordingMessageHandler(this));
	/**
	 * View ids assigned in buildLayout, used both to find the buttons again and to tell them apart
	 * in onClick.
	 */
	private static final int BUTTON_RECORD = 520159232;
	private static final int BUTTON_SAVE = 520159233;
	private static final int BUTTON_PLAY = 520159234;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_RECORDED = 3;
	static final int STATE_PLAYING = 10;
	private static final int STATE_PLAYBACK_DONE = 5;
	static final int MSG_UPDATE_TIME = 6;
	static final int MSG_RECORD_STOP = 7;
	static final int MSG_PLAY_STOP = 8;
	static final int MSG_UPDATE_VOLUME = 9;
	/**
	 * Shared with both timer tasks, which add 10 per recording tick or 1000 per playback tick;
	 * reset to 0 when recording or playback starts.
	 */
	int elapsedMillis;

	/**
	 * @deprecated {@link RecordingDialog#RecordingDialog(Context, AudioRecorder, AudioObj, OnRecordStatusListener)}
	 */
	@Deprecated
	private RecordingDialog(final Context context, final AudioRecorder recorder, final AudioObj audio) {
		// Unlike the public constructor it sets no listener, so a failed start notifies nobody.
		super(context);
		this.context = context;
		this.recorder = recorder;
		this.audio = audio;
		this.config = ConfigManager.getInstance();
		buildLayout();
		adjustWindowSize();
	}

	public RecordingDialog(final Context context, final AudioRecorder recorder, final AudioObj audio, final OnRecordStatusListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.recorder = recorder;
		this.audio = audio;
		this.config = ConfigManager.getInstance();
		// buildLayout must run first, because adjustWindowSize then replaces the WRAP_CONTENT
		// width and height that buildLayout sets.
		buildLayout();
		adjustWindowSize();
	}

	/**
	 * Makes the window a square based on the shorter screen side, 90% on devices under 7 inches
	 * and 60% otherwise. Example: a 1080 x 1920 screen under 7 inches gets 972 x 972.
	 */
	private void adjustWindowSize() {
		final Window window = getWindow();
		final Display display = window.getWindowManager().getDefaultDisplay();
		final int deviceHeight = display.getHeight();
		final int deviceWidth = display.getWidth();
		final int minLength = Math.min(deviceWidth, deviceHeight);
		final WindowManager.LayoutParams params = window.getAttributes();

		if (config.isBelow7InchDevice()) {
			params.width = (int) (minLength * 0.9);
			params.height = params.width;
		} else {
			params.width = (int) (minLength * 0.6);
			params.height = params.width;
		}

		window.setAttributes(params);
	}

	/**
	 * Builds a vertical column of three weighted rows: the time text, the volume view, and a row
	 * of save, record and play buttons, the record button at 75 dp against 50 for the others.
	 */
	private void buildLayout() {
		final Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back and outside taps do not close the dialog; only the code paths that call dismiss do.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(params);
		final ConfigManager configMgr = config;

		final LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		root.setBackgroundDrawable(configMgr.getAudioBackground());
		// ------------------------------------------------------
		final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.gravity = Gravity.CENTER;

		final LinearLayout subContainer = new LinearLayout(context);
		subContainer.setLayoutParams(layout);
		subContainer.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.weight = 1;
		timeText = new TextView(context);
		timeText.setGravity(Gravity.CENTER);
		timeText.setTextSize(configMgr.dipToPixel(20));
		timeText.setTextColor(Color.WHITE);
		timeText.setText("00.00");
		subContainer.addView(timeText, textParams);

		// Height 0 with weight 1 gives the volume view its share of the leftover space instead of
		// its own preferred height.
		final LinearLayout.LayoutParams volumeViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		volumeViewParams.gravity = Gravity.CENTER;
		volumeViewParams.weight = 1;
		volumeView = new VolumeView(context);
		subContainer.addView(volumeView, volumeViewParams);

		// ------------------------------------------------------
		final LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		horizontalLayoutParams.weight = 1;
		final LinearLayout horizontalLayout = new LinearLayout(context);
		horizontalLayout.setLayoutParams(horizontalLayoutParams);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setGravity(Gravity.CENTER);

		final LinearLayout saveButtonLayout = new LinearLayout(context);
		final LinearLayout.LayoutParams saveButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		saveButtonLayoutParams.weight = 1;
		saveButtonLayout.setGravity(Gravity.CENTER);
		saveButtonLayout.setLayoutParams(saveButtonLayoutParams);

		saveButton = new Button(context);
		final LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(configMgr.dipToPixel(50), configMgr.dipToPixel(50));
		saveButton.setId(BUTTON_SAVE);
		saveButton.setLayoutParams(saveButtonParams);
		saveButton.setBackgroundDrawable(configMgr.getAudioBtnSave());
		saveButtonLayout.addView(saveButton);
		horizontalLayout.addView(saveButtonLayout);
		// ------------------------------------------------------
		final LinearLayout recordButtonLayout = new LinearLayout(context);
		final LinearLayout.LayoutParams recordButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		recordButtonLayoutParams.weight = 1;
		recordButtonLayout.setGravity(Gravity.CENTER);
		recordButtonLayout.setLayoutParams(recordButtonLayoutParams);

		recordButton = new Button(context);
		final LinearLayout.LayoutParams recordButtonParams = new LinearLayout.LayoutParams(configMgr.dipToPixel(75), configMgr.dipToPixel(75));
		recordButton.setId(BUTTON_RECORD);
		recordButton.setLayoutParams(recordButtonParams);
		recordButton.setBackgroundDrawable(configMgr.getAudioBtnRecording());
		recordButtonLayout.addView(recordButton);
		horizontalLayout.addView(recordButtonLayout);
		// -----------------------------------------------------
		final LinearLayout playButtonLayout = new LinearLayout(context);
		final LinearLayout.LayoutParams playButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		playButtonLayout.setGravity(Gravity.CENTER);
		playButtonLayoutParams.weight = 1;
		playButtonLayout.setLayoutParams(playButtonLayoutParams);

		playButton = new Button(context);
		final LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(configMgr.dipToPixel(50), configMgr.dipToPixel(50));
		playButton.setId(BUTTON_PLAY);
		playButton.setLayoutParams(playButtonParams);
		playButton.setBackgroundDrawable(configMgr.getAudioBtnPlay());
		playButtonLayout.addView(playButton);
		horizontalLayout.addView(playButtonLayout);

		subContainer.addView(horizontalLayout);
		root.addView(subContainer);
		// -------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window.FEATURE_NO_TITLE is requested just before this, since a window feature has to be
		// requested before content is set or Android throws.
		window.setContentView(root);

		// The buttons are looked up again by the ids set above, then wired to this dialog's
		// onClick.
		saveButton = (Button) findViewById(BUTTON_SAVE);
		recordButton = (Button) findViewById(BUTTON_RECORD);
		playButton = (Button) findViewById(BUTTON_PLAY);
		saveButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}

	/**
	 * elapsedMillis is reset before recording starts, so a re-recording counts from zero.
	 */
	private void startRecording() {
		elapsedMillis = 0;
		// On success the record button shows the stop icon and a daemon Timer runs
		// VolumeSamplingTask every 10 ms, with the limit taken from the AudioObj in seconds and
		// turned into milliseconds, so 30 becomes 30000.
		if (recorder.startRecording()) {
			state = STATE_RECORDING;
			recordButton.setBackgroundDrawable(config.getAudioBtnStopRecording());

			timer = new Timer(true);
			final int maxDuration = audio.getMaxDuration() * 1000;
			timerTask = new VolumeSamplingTask(this, maxDuration);
			// 采样音量的刷新频率为1秒10次
			timer.schedule(timerTask, 0, 10);
		} else {
			// 录音未能开始，关闭对话框并通知权限被拒绝
			dismiss();
			// The listener is cleared after the denial so no later event from this dialog reaches
			// it.
			if (listener != null) {
				listener.onPermissionDenied();
				listener = null;
			}
		}
	}

	/**
	 * Package-private because RecordingMessageHandler calls it when the time limit passes. Queued
	 * volume and time messages are removed so a pending tick cannot redraw after the volume is
	 * zeroed; the removal and cancel are skipped if no timer was started.
	 */
	final void stopRecording() {
		state = STATE_RECORDED;
		recordButton.setBackgroundDrawable(config.getAudioBtnRecording());
		volumeView.setVolume(0);

		if (handler != null && timer != null && timerTask != null) {
			handler.removeMessages(MSG_UPDATE_VOLUME);
			handler.removeMessages(MSG_UPDATE_TIME);
			timer.cancel();
			timerTask.cancel();
		}

		if (recorder != null) {
			recorder.stopRecording();
		}
	}

	/**
	 * The playback limit is the recorder's current position rounded down to whole seconds: 5400 ms
	 * gives 5000, and PlaybackTimerTask stops playback on the tick after elapsedMillis passes it.
	 */
	private void startPlayback() {
		state = STATE_PLAYING;
		elapsedMillis = 0;
		playButton.setBackgroundDrawable(config.getAudioBtnStopPlay());
		recorder.play();

		timer = new Timer(true);
		int maxElapsedMillis = (int) (Math.floor(recorder.getCurrentPosition() / 1000f) * 1000);
		timerTask = new PlaybackTimerTask(this, maxElapsedMillis);
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Called from onClick and from RecordingMessageHandler when the limit passes. The recorder is
	 * paused rather than stopped, and only volume messages are removed, so a time update already
	 * queued may still be shown.
	 */
	final void stopPlayback() {
		state = STATE_RECORDED;
		playButton.setClickable(true);
		playButton.setBackgroundDrawable(config.getAudioBtnPlay());
		recorder.pause();

		if (handler != null && timer != null && timerTask != null) {
			handler.removeMessages(MSG_UPDATE_VOLUME);
			timer.cancel();
			timerTask.cancel();
		}
	}

	/**
	 * Saves the recording through the recorder, then closes the dialog and drops the listener.
	 */
	private void dismissDialog() {
		// 保存并退出
		if (recorder != null) {
			recorder.save();
		}
		dismiss();

		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * Same timer setup as startPlayback, without changing state, elapsedMillis or the play button.
	 */
	private void startPlaybackTimer() {
		timer = new Timer(true);

		int maxElapsedMillis = (int) (Math.floor(recorder.getCurrentPosition() / 1000f) * 1000);
		timerTask = new PlaybackTimerTask(this, maxElapsedMillis);
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Same timer setup as startRecording, without resetting elapsedMillis or calling the recorder.
	 */
	private void startRecordingTimer() {
		timer = new Timer(true);
		final int maxDuration = audio.getMaxDuration() * 1000;
		timerTask = new VolumeSamplingTask(this, maxDuration);
		// 采样音量的刷新频率为1秒10次
		timer.schedule(timerTask, 0, 10);
	}

	/**
	 * Resets the recorder, removes queued time and volume messages, cancels the timer and its task
	 * and drops references; it runs from onDetachedFromWindow.
	 */
	private void releaseResources() {
		if (recorder != null) {
			recorder.reset();
		}
		if (handler != null) {
			handler.removeMessages(MSG_UPDATE_TIME);
			handler.removeMessages(MSG_UPDATE_VOLUME);
			handler = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (volumeView != null) {
			volumeView = null;
		}
		elapsedMillis = 0;

		context = null;
		config = null;
	}

	@Override
	public final void onClick(final View view) {
		// Each button's meaning depends on state: record starts, stops or re-records, play starts
		// or stops playback once something is recorded, and save stops whatever is running and
		// closes.
		switch (view.getId()) {
			case BUTTON_RECORD: {
				switch (state) {
					case RecordingDialog.STATE_IDLE: {
						startRecording();
						break;
					}
					case RecordingDialog.STATE_RECORDING: {
						stopRecording();
						break;
					}
					case RecordingDialog.STATE_RECORDED: {
						// 录音完成后重新录制
						startRecording();
						break;
					}
					// While playing, and in STATE_BUSY, record only shows a wait message, so a
					// recording cannot start over a playback.
					case RecordingDialog.STATE_PLAYING: {
						Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
						break;
					}
					case RecordingDialog.STATE_BUSY: {
						Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
				}
				break;
			}
			case BUTTON_SAVE: {
				switch (state) {
					// A running recording or playback is stopped first, so its timer is cancelled
					// before the dialog closes.
					case RecordingDialog.STATE_RECORDING: {
						// 停止录音，随后保存并退出
						stopRecording();
						break;
					}
					case RecordingDialog.STATE_RECORDED: {
						dismissDialog();
						break;
					}
					case RecordingDialog.STATE_PLAYING: {
						// 停止播放并退出
						stopPlayback();
						break;
					}
					default:
						break;
				}
				// Runs after the inner switch for every state, so a save tap always closes the
				// dialog.
				dismissDialog();
				break;
			}
			case BUTTON_PLAY: {
				switch (state) {
					case RecordingDialog.STATE_IDLE: {
						Toast.makeText(context, "请先进行录音", Toast.LENGTH_SHORT).show();
						break;
					}
					// Play does nothing while recording; the recording has to be stopped first.
					case RecordingDialog.STATE_RECORDING: {
						break;
					}
					case RecordingDialog.STATE_RECORDED: {
						// 开始播放
						startPlayback();
						break;
					}
					case RecordingDialog.STATE_PLAYING: {
						stopPlayback();
						break;
					}
					case RecordingDialog.STATE_BUSY: {
						break;
					}
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		// Resources are released before the superclass handles detaching.
		releaseResources();
		super.onDetachedFromWindow();
	}
}
