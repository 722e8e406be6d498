/*
 * Declares a recorder and player modelled on MediaRecorder: duration and file-size limits,
 * amplitude and duration queries, and separate start/stop controls for recording and for playback.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.media.MediaRecorder;

public abstract interface AudioControl
{
  public abstract int getDuration();

  public abstract int getMaxAmplitude();

  public abstract void pausePlayback();

  public abstract void release();

  public abstract void reset();

  public abstract void setMaxDuration(int maxDuration);

  public abstract void setMaxFileSize(long maxFileSize);

  /**
   * Limit events reach this listener as MediaRecorder info codes.
   */
  public abstract void setOnInfoListener(MediaRecorder.OnInfoListener listener);

  public abstract void start();

  public abstract void startPlayback();

  public abstract void stop();

  public abstract void stopPlayback();
}
