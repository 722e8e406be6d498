/*
 * A signature pad that works by erasing: a foreground image scaled to the display is copied into a
 * buffer bitmap, and finger strokes are drawn into that buffer with a transparent DST_IN paint
 * that clears the pixels they cover. Touch events build a smoothed quadratic path, stamp it into
 * the buffer on each move and on lift, and invalidate so onDraw shows the buffer over the view's
 * black background. clear() rebuilds the buffer and its canvas from the scaled image, and
 * getSignatureBitmap flattens the buffer onto black so erased strokes appear black.
 */
package cn.com.torlario.plugins.apfx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.com.torlario.plugins.MResource;

import java.io.IOException;
import java.io.InputStream;

public class HandwritingView extends View
{

    private float wScale;
    private float hScale;

    // 初始 down 点
    private float xDown = 0;
    private float yDown = 0;

    private Paint paint;
    private Path path;

    /**
     * Draws into bmpBuff and is replaced together with it in clear(), so onTouchEvent always
     * writes to the current buffer.
     */
    private Canvas canvas;
    /**
     * bmpOrig is the decoded resource, bmpPure its copy scaled to the display, and bmpBuff the
     * working copy that strokes erase.
     */
    private Bitmap
     bmpBuff,
     bmpOrig,
     bmpPure;

    public HandwritingView(Context ctx)
    {
        this(ctx, null);
    }

    public HandwritingView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        setBackgroundColor(getResources().getColor(android.R.color.black));

        path = new Path();

        paint = new Paint();
        // With DST_IN the destination keeps only the source alpha, so alpha 0 makes pixels under
        // the stroke transparent; stamping the same path again changes nothing further.
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);

        // Must follow the creation of path, because clear(), called at the end of initFgLayer,
        // resets it and also needs bmpPure set here.
        initFgLayer(ctx);
    }

    @SuppressWarnings("deprecation")
    private void initFgLayer(Context ctx)
    {
        int
            wOrig,
            hOrig,

            wCurr,
            hCurr;

        try (InputStream in = ctx.getResources().openRawResource(MResource.getIdByName(ctx,
                "drawable",
                "handwriting_fg")))
        {
            bmpOrig = BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        wOrig = bmpOrig.getWidth();
        hOrig = bmpOrig.getHeight();

        // The context must be an Activity or this cast throws; width and height come from the
        // whole display, not this view.
        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        wCurr = display.getWidth();
        hCurr = display.getHeight();

        // 处理保护层与签名视图不等大问题
        wScale = wCurr / (float) wOrig;
        // Example: a 720 by 1280 image on a 1080 by 1920 display gives 1.5 on both axes; since
        // each axis is scaled separately, differing aspect ratios stretch the image.
        hScale = hCurr / (float) hOrig;
        Matrix zoon = new Matrix();
        zoon.postScale(wScale, hScale);
        // 生成保护层
        bmpPure = Bitmap.createBitmap(bmpOrig, 0, 0, wOrig, hOrig, zoon, true);
        // 保护层与签名同等大小
        clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float
            xUp = 0,
            yUp = 0;
        // getAction is not masked, so secondary-pointer events fall to the default branch and only
        // a single finger is tracked.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getX();
                yDown = event.getY();
                path.reset();
                path.moveTo(xDown, yDown);
                break;
            case MotionEvent.ACTION_MOVE:
                xUp = event.getX();
                yUp = event.getY();
                // The path stamped here stops before the newest segment, but erasing is
                // idempotent, so stamping overlapping paths on every move is harmless, and
                // ACTION_UP stamps the complete path.
                canvas.drawPath(path, paint);
                tchMove(xUp, yUp);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                canvas.drawPath(path, paint);
                path.reset();
                invalidate();
                break;
            default:
                break;
        }
        // Returning true claims the gesture, which keeps MOVE and UP events coming after DOWN.
        return true;
    }

    private void tchMove(float xUp, float yUp)
    {
        float
            dx = Math.abs(xDown - xUp),
            dy = Math.abs(yDown - yUp);

        // Moves under 4 px on both axes are skipped without moving the anchor, so jitter builds up
        // until it crosses the threshold. Example: anchor (10,10) and touch (20,14) give dx 10,
        // adding a curve with control (10,10) that ends at (15,12), and the anchor moves to
        // (20,14).
        if (4 <= dx || 4 <= dy)
        {
            // 三点处理后的贝塞尔曲线，保存在 path 中
            path.quadTo(xDown, yDown, (xDown + xUp) / 2, (yDown + yUp) / 2);

            // 每次事件完成，自动把 up 点转换为下一事件新的 down 点，
            // 避免三点共线问题，另外也是能连续不断的关键 ：）
            xDown = xUp;
            yDown = yUp;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
        // The buffer is drawn after the live path, so the remaining foreground covers the view
        // while erased pixels let the black background through.
        canvas.drawBitmap(bmpBuff, 0, 0, null);
    }

    /**
     * 获得带背景色的签名图片
     */
    public Bitmap getSignatureBitmap()
    {
        Bitmap originalBitmap = getTransparentSignatureBitmap();
        // Erased, transparent pixels come out black on this copy and foreground pixels keep their
        // color; the activity later draws it onto white, which only shows through partly
        // transparent pixels.
        Bitmap blackBgBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(blackBgBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        return blackBgBitmap;
    }

    /**
     * 获得透明背景的签名图片
     */
    public Bitmap getTransparentSignatureBitmap()
    {
        ensureSignatureBitmap();
        // Returns the live buffer itself, which later strokes keep changing and clear() replaces.
        return bmpBuff;
    }

    /**
     * 清除签名：新的签名层，铺上保护层
     */
    public void clear()
    {
        path.reset();
        // The new buffer takes bmpPure's size, which is the display size rather than the view's
        // measured size.
        bmpBuff = Bitmap.createBitmap(bmpPure.getWidth(), bmpPure.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmpBuff);
        canvas.drawBitmap(bmpPure, 0, 0, null);
        invalidate();
    }

    private void ensureSignatureBitmap()
    {

    }
}
