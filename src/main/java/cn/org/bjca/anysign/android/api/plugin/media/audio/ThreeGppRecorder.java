/*
 * Records microphone audio as AMR-NB in a 3GP container to one fixed file in the app cache
 * directory, and plays that same file back through a second object, a MediaPlayer created on first
 * playback. The recorder side is this MediaRecorder itself: prepare() must run before
 * MediaRecorder's own start(), and it fixes the output path that startPlayback() later reads. The
 * playback methods act only on the shared player field and do nothing, or report 0, until
 * startPlayback() has created it. release() frees both the player and the recorder.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ThreeGppRecorder extends MediaRecorder
  implements AudioControl
{
  private Context context;
  private AudioObj audioConfig;
  private int status;
  private String audioFilePath;
  /**
   * Null until the first startPlayback(); every playback method checks for null, and release()
   * frees it.
   */
  private MediaPlayer player;

  public ThreeGppRecorder(Context context, AudioObj audioConfig)
  {
    this.context = context;
    this.audioConfig = audioConfig;
  }

  @Override
  public final void startPlayback()
  {
    // The player is created lazily and reused, so reset() on the next line must run before each
    // new data source.
    if (this.player == null)
    {
      this.player = new MediaPlayer();
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    try
    {
      this.player.reset();
      // This is the same path prepare() records to, so playback always replays the latest
      // recording.
      // The stream closes only after start(), so the descriptor stays open while the player
      // reads it; it closes too when a step fails.
      try (FileInputStream stream = new FileInputStream(new File(FileManager.getAppCacheDir(this.context) + "audioRecord")))
      {
        this.player.setDataSource(stream.getFD());
        this.player.prepare();
        this.player.start();
      }
    }
    catch (IllegalArgumentException e)
    {
      // Failures are only printed, so startPlayback() returns normally and the caller gets no
      // error.
      e.printStackTrace();
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void pausePlayback()
  {
    if (this.player != null)
      this.player.pause();
  }

  @Override
  public final int getDuration()
  {
    // Before any playback there is no player, so the duration is reported as 0.
    if (this.player == null)
      return 0;
    return this.player.getDuration();
  }

  @Override
  public final void stopPlayback()
  {
    // A stopped player cannot start again without reset(), which startPlayback() always calls
    // first.
    if (this.player != null)
      this.player.stop();
  }

  @Override
  public final void prepare()
    throws IllegalStateException, IOException
  {
    // MediaRecorder requires this order: source, then format, then encoder, then output file.
    setAudioSource(MediaRecorder.AudioSource.MIC);
    setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    setOutputFile(FileManager.getAppCacheDir(this.context) + "audioRecord");
    // The configured value is in seconds, so 30 becomes 30000 ms.
    setMaxDuration(1000 * this.audioConfig.getMaxDuration());
    // Recording is capped by both time and size, whichever limit is reached first.
    setMaxFileSize(AudioRecorder.MAX_FILE_SIZE);
    super.prepare();
  }

  @Override
  public final void release()
  {
    // The playback player goes with the recorder.
    if (this.player != null)
      this.player.release();
    // The player is freed first, while the recorder is still valid.
    super.release();
  }

  @Override
  public final void setOnErrorListener(MediaRecorder.OnErrorListener listener)
  {
    // The warning is logged every time a listener is registered, whatever the listener is.
    AnySignLogger.w("please don't click frequently");
    super.setOnErrorListener(listener);
  }
}
