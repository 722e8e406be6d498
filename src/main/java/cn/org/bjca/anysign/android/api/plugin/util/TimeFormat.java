package cn.org.bjca.anysign.android.api.plugin.util;

import cn.org.bjca.anysign.android.api.plugin.AnySignPlugin;

import java.sql.Timestamp;

public final class TimeFormat
{
  private static String currentTimestamp()
  {
    return String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());
  }

  /**
   * 125000 ms gives 2 minutes and 5 seconds, joined by a dot. Leftover milliseconds are dropped.
   */
  public static String formatMillis(int millis)
  {
    int i = millis / 60000;
    int j = (millis - 60000 * i) / 1000;
    return AnySignPlugin.padTwo(i) + "." + AnySignPlugin.padTwo(j);
  }

  public static String padTwoDigits(int value)
  {
    if (value < 10)
      return "0" + value;
    return String.valueOf(value);
  }

  /**
   * 125 seconds gives 2 and 5, joined by a colon.
   */
  private static String formatSeconds(int seconds)
  {
    int i = seconds / 60;
    return AnySignPlugin.padTwo(i) + ":" + AnySignPlugin.padTwo(seconds - i * 60);
  }
}
