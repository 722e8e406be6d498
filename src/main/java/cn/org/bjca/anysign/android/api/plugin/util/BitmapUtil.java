/*
 * Bitmap helpers. They estimate pixel memory against the free heap, decode byte arrays with
 * power-of-two downsampling, and compress bitmaps to JPEG or PNG byte arrays.
 */
package cn.org.bjca.anysign.android.api.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import java.io.ByteArrayOutputStream;

public final class BitmapUtil
{
  public static long getAvailableMemory()
  {
    // Max Java heap minus allocated native heap; the result can be negative.
    return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
  }

  public static long estimateBitmapSize(long width, long height, Bitmap.Config config)
  {
    // Only RGB_565 counts as 2 bytes per pixel; every other config, null included, counts as 4.
    // For example, 1000x800 ARGB_8888 gives 3,200,000 bytes.
    int bytesPerPixel = config == Bitmap.Config.RGB_565 ? 2 : 4;
    // Width times height is a long, so large images do not overflow int here.
    return bytesPerPixel * (width * height);
  }

  private static long getBitmapSize(Bitmap bitmap)
  {
    return estimateBitmapSize(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
  }

  /**
   * Decodes in two passes: bounds only, then pixels at the chosen sample size. Any source other
   * than byte[] skips both decodes and returns null.
   */
  private static Bitmap decodeSampled(int maxWidth, Object source)
  {
    Bitmap bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    if (source instanceof byte[])
      BitmapFactory.decodeByteArray((byte[])source, 0, ((byte[])source).length, options);
    int width = options.outWidth;
    int height = options.outHeight;
    int sampleSize = 1;
    // halve the sample size until the width fits
    while (width / 2 > maxWidth)
    {
      width /= 2;
      sampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inDither = false;
    options.inSampleSize = sampleSize;
    options.inScaled = false;
    if (source instanceof byte[])
      bitmap = BitmapFactory.decodeByteArray((byte[])source, 0, ((byte[])source).length, options);
    return bitmap;
  }

  /**
   * Returns null for a null bitmap or if compression throws; quality is passed straight to
   * Bitmap.compress.
   */
  public static final byte[] compressToJpeg(int quality, Bitmap bitmap)
  {
    byte[] bytes = null;
    if (bitmap != null)
    {
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        stream.flush();
        stream.close();
        bytes = stream.toByteArray();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return bytes;
  }

  private static boolean canAllocate(long width, long height, Bitmap.Config config)
  {
    // Uses the same budget as getAvailableMemory, with a strict less-than, so an exactly equal
    // size fails.
    return estimateBitmapSize(width, height, config) < Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
  }

  private static byte[] compressToPng(Bitmap bitmap)
  {
    byte[] bytes = null;
    if (bitmap != null)
    {
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, and Bitmap.compress ignores the quality value for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.flush();
        stream.close();
        bytes = stream.toByteArray();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return bytes;
  }
}
