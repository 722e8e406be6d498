/*
 * Drives an AudioCapture from AudioRecord's periodic callbacks. All state is read from and written
 * to the recorder's fields. On each tick it first checks the duration and size limits and reports
 * the first one reached to the info listener. Otherwise it reads one buffer, appends it to the
 * output file and updates the byte count, the elapsed time and the peak amplitude.
 */
package cn.org.bjca.anysign.android.api.plugin.media.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.IOException;

final class AudioUpdateListener
  implements AudioRecord.OnRecordPositionUpdateListener
{
  /**
   * Holds every counter and stream this listener updates, so it must be fully set up before
   * AudioRecord starts notifying.
   */
  private AudioCapture recorder;

  AudioUpdateListener(AudioCapture recorder)
  {
    this.recorder = recorder;
  }

  @Override
  public final void onMarkerReached(AudioRecord record)
  {
  }

  @Override
  public final void onPeriodicNotification(AudioRecord record)
  {
    // The duration limit is checked before the size limit, so when both are hit only the duration
    // limit is reported.
    if (this.recorder.recordedMillis >= this.recorder.maxDuration)
    {
      // The limit branches read nothing and leave the counters as they are, so later ticks report
      // the same code again.
      this.recorder.infoListener.onInfo(this.recorder.mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    }
    else if (this.recorder.getFileSize() >= this.recorder.maxFileSize)
    {
      this.recorder.infoListener.onInfo(this.recorder.mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
    }
    else
    {
      // Only the bytes read are kept; an error code keeps none.
      int read = Math.max(0, this.recorder.audioRecord.read(this.recorder.buffer, 0, this.recorder.buffer.length));
      try
      {
        this.recorder.outputFile.write(this.recorder.buffer, 0, read);
        // These updates run only after a successful write, so a failed chunk adds neither bytes
        // nor time.
        this.recorder.payloadSize = this.recorder.payloadSize + read;
        // Elapsed time grows by a fixed NOTIFY_PERIOD_MS per tick, however many bytes were read.
        this.recorder.recordedMillis = AudioCapture.NOTIFY_PERIOD_MS + this.recorder.recordedMillis;
        if (this.recorder.bitsPerSample == 16)
        {
          // 16-bit samples: each pair of bytes forms one sample
          for (int i = 0; i < read / 2; i++)
          {
            short sample = AudioCapture.toShort(this.recorder.buffer[i * 2], this.recorder.buffer[1 + i * 2]);
            // The comparison is signed, so only positive peaks raise maxAmplitude.
            if (sample > this.recorder.maxAmplitude)
              this.recorder.maxAmplitude = sample;
          }
        }
        else
        {
          // 8-bit data is compared byte by byte as signed Java bytes, not as unsigned PCM values.
          for (int j = 0; j < read; j++)
          {
            if (this.recorder.buffer[j] > this.recorder.maxAmplitude)
              this.recorder.maxAmplitude = this.recorder.buffer[j];
          }
        }
      }
      catch (IOException e)
      {
        AnySignLogger.e("Error occured in updateListener, recording is aborted");
      }
    }
  }
}
