/*
 * Mutable recording settings whose defaults are 30 seconds, the dialog shown and the wav format;
 * the setters apply no checks, so any duration or format string is kept as given.
 */
package cn.org.bjca.anysign.android.api.plugin;

/**
 *  录音参数
 *
 */
public class AudioObj {

	/**
	 * 最长录音时间，单位秒，默认30秒
	 */
	private int maxDuration = 30;

	/**
	 * 是否显示录音对话框，默认显示
	 */
	private boolean showAudioUI = true;

	/**
	 * 录音格式，"3gp" 或 "wav"，默认 "wav"
	 */
	private String audioFormat = "wav";

	public AudioObj() {
	}

	/**
	 * Sets all three at once, storing the values without validation.
	 */
	public AudioObj(int maxDuration, boolean showAudioUI, String audioFormat) {
		this.maxDuration = maxDuration;
		this.showAudioUI = showAudioUI;
		this.audioFormat = audioFormat;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public boolean isShowAudioUI() {
		return showAudioUI;
	}

	public void setShowAudioUI(boolean showAudioUI) {
		this.showAudioUI = showAudioUI;
	}

	public String getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}
}
