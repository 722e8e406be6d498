/*
 * Wraps a face detector reached through GraphicUtil. The Context form of init copies a raw cascade
 * resource into the app-private "cascade" directory on first use, then passes that file's path to
 * GraphicUtil.openFaceDetector. The String form of init opens a path the caller already has.
 * doFaceDetect forwards a bitmap with a five-slot Rect array and a 0.2 factor. release closes the
 * detector and also runs from finalize.
 */
package cn.org.bjca.anysign.android.api.plugin.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AnySignFaceDetector
{
  public static int doFaceDetect(Bitmap bitmap)
  {
    // The int from GraphicUtil is returned unchanged, and the Rect array is created anew on each
    // call.
    return GraphicUtil.doFaceDetect(bitmap, new Rect[5], 0.2F);
  }

  public static boolean init(Context context, int resId)
  {
    // Stays false when the context is null or when any step from opening the resource to opening
    // the detector throws.
    boolean opened = false;
    if (context != null)
    {
      try
      {
        InputStream is = context.getResources().openRawResource(resId);
        File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
        File cascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");
        // copy the cascade from resources only once
        if (!cascadeFile.exists())
        {
          FileOutputStream os = new FileOutputStream(cascadeFile);
          byte[] buffer = new byte[4096];
          // Copies in 4096-byte chunks until read returns -1 at end of stream.
          while (true)
          {
            int bytesRead = is.read(buffer);
            if (bytesRead == -1)
              break;
            os.write(buffer, 0, bytesRead);
          }
          os.close();
        }
        is.close();
        opened = GraphicUtil.openFaceDetector(cascadeFile.getAbsolutePath());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return opened;
  }

  public static boolean init(String cascadePath)
  {
    return GraphicUtil.openFaceDetector(cascadePath);
  }

  public static boolean release()
  {
    return GraphicUtil.releaseFaceDetector();
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    // Releasing again at garbage collection means release may run twice if the caller already
    // called it.
    release();
    super.finalize();
  }
}
