/*
 * Formats durations as padded minute and second parts and gives the current epoch milliseconds as
 * text.
 */
package cn.org.bjca.anysign.android.api.plugin.util;

import cn.org.bjca.anysign.android.api.plugin.AnySignPlugin;

import java.sql.Timestamp;

public final class TimeFormat
{
  private static String currentTimestamp()
  {
    return String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());
  }

  public static String formatMillis(int millis)
  {
    // Example: 125000 ms gives 2 minutes and 5 seconds; leftover milliseconds are dropped.
    int minutes = millis / 60000;
    int seconds = (millis - 60000 * minutes) / 1000;
    return AnySignPlugin.padTwo(minutes) + "." + AnySignPlugin.padTwo(seconds);
  }

  public static String padTwoDigits(int value)
  {
    // Values 0–9 get a leading zero; values of 100 or more come out longer than two digits.
    if (value < 10)
      return "0" + value;
    return String.valueOf(value);
  }

  private static String formatSeconds(int seconds)
  {
    int minutes = seconds / 60;
    return AnySignPlugin.padTwo(minutes) + ":" + AnySignPlugin.padTwo(seconds - minutes * 60);
  }
}
