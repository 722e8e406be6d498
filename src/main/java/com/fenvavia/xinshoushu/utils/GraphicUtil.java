/*
 * Finds faces with the platform FaceDetector and blurs bitmaps in place with a box blur.
 * openFaceDetector and releaseFaceDetector do no work and always return true, so doFaceDetect
 * needs no setup call first. gBlur runs the private one-direction blur twice on one pixel array,
 * first along rows and then along columns, and writes the array back to the bitmap.
 */
package com.fenvavia.xinshoushu.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

/**
 * 图像处理：模糊和人脸检测。人脸检测交给系统的 android.media.FaceDetector。
 */
public final class GraphicUtil
{
    private GraphicUtil()
    {
    }

    /**
     * 打开人脸检测。系统检测器不需要级联文件。
     */
    public static boolean openFaceDetector(String cascadePath)
    {
        return true;
    }

    public static boolean releaseFaceDetector()
    {
        return true;
    }

    /**
     * 检测人脸
     * @param faces 存放找到的人脸区域，长度即最多找几张脸
     * @param minConfidence 可信度下限，低于它的人脸不计
     * @return 找到的人脸数
     */
    public static int doFaceDetect(Bitmap bitmap, Rect[] faces, float minConfidence)
    {
        // FaceDetector needs an RGB_565 bitmap of even width.
        Bitmap bmp = bitmap.copy(Bitmap.Config.RGB_565, false);
        // Clears the lowest bit: a width of 641 becomes 640, and the cropped width is also what
        // the detector is built with.
        int width = bmp.getWidth() & ~1;
        if (width != bmp.getWidth())
        {
            Bitmap even = Bitmap.createBitmap(bmp, 0, 0, width, bmp.getHeight());
            // Only copies are recycled; the caller's bitmap is never touched.
            bmp.recycle();
            bmp = even;
        }
        FaceDetector.Face[] found = new FaceDetector.Face[faces.length];
        int n = new FaceDetector(width, bmp.getHeight(), faces.length).findFaces(bmp, found);
        bmp.recycle();
        int count = 0;
        PointF mid = new PointF();
        for (int i = 0; i < n; i++)
        {
            // Only the first n slots hold results; faces below the confidence limit are skipped,
            // and any slots of faces past count keep their earlier contents.
            if (found[i] != null && found[i].confidence() >= minConfidence)
            {
                found[i].getMidPoint(mid);
                float d = found[i].eyesDistance();
                // The box is 2d wide around the midpoint and runs from d above it to 1.5d below;
                // midpoint (100, 80) with d = 20 gives (80, 60, 120, 110).
                faces[count++] = new Rect((int) (mid.x - d), (int) (mid.y - d), (int) (mid.x + d), (int) (mid.y + 1.5f * d));
            }
        }
        return count;
    }

    /**
     * 对可变位图就地做盒式模糊，水平和竖直窗口宽度分别为 radiusX 和 radiusY 像素
     */
    public static void gBlur(Bitmap bitmap, int radiusX, int radiusY)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // r is half the radius, so radiusX 5 gives r 2 and a window of five pixels, i−2 to i+2.
        blur(pixels, w, h, 1, w, radiusX / 2);
        // Columns are handled as lines: each has h pixels a row apart (step w), and neighbouring
        // columns are 1 apart.
        blur(pixels, h, w, w, 1, radiusY / 2);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * 沿一个方向做滑动平均：每行 len 个像素，步长 step；lines 行，行间距 lineStep
     */
    private static void blur(int[] px, int len, int lines, int step, int lineStep, int r)
    {
        // Averages are computed from this copy, so pixels already written into px never feed into
        // later windows.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++)
        {
            int base = l * lineStep;
            for (int i = 0; i < len; i++)
            {
                line[i] = px[base + i * step];
            }
            for (int i = 0; i < len; i++)
            {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // At the edges the window is cut short and n counts only the pixels summed; at i =
                // 0 with r = 2 it averages three pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++)
                {
                    int c = line[k];
                    // The unsigned shift keeps alpha from sign-extending into a negative sum.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates each channel's average.
                px[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
