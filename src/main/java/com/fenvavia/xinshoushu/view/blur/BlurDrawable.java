/*
 * Takes a snapshot of the activity's whole window once, at construction, and blurs a mutable
 * ARGB_8888 copy of it with GraphicUtil.gBlur. draw then paints only the part of that snapshot
 * under the region set by setRegion. Until a non-empty region is set, nothing is drawn. Later
 * changes to the window are not picked up, because the snapshot is never retaken.
 */
package com.fenvavia.xinshoushu.view.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public final class BlurDrawable extends Drawable
{
    private Bitmap blurredBitmap;
    private Paint paint;
    private Rect region;
    private Rect sourceRect;

    public BlurDrawable(Activity activity)
    {
        // snapshot the window content and blur it
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        // The decor view must already be drawn so its drawing cache exists. The copy is taken
        // before the cache is turned off again.
        this.blurredBitmap = decorView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        GraphicUtil.gBlur(this.blurredBitmap, 21, 21);
        decorView.setDrawingCacheEnabled(false);
        this.region = new Rect();
        this.sourceRect = new Rect();
        this.paint = new Paint();
    }

    public final void setRegion(Rect rect)
    {
        this.region.set(rect);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        Rect target = this.region;
        if (!target.isEmpty())
        {
            Bitmap bitmap = this.blurredBitmap;
            Rect source = this.sourceRect;
            Rect clipBounds = canvas.getClipBounds();
            // The source size is clamped to the part of the region that lies inside the bitmap.
            // Example: bitmap width 1080, region left 900 and width 300 give width min(180, 300) =
            // 180.
            int width = Math.min(-target.left + bitmap.getWidth(), target.width());
            int height = Math.min(-target.top + bitmap.getHeight(), target.height());
            source.left = target.left < 0 ? 0 : target.left;
            source.top = target.top < 0 ? 0 : target.top;
            source.right = width + source.left;
            source.bottom = height + source.top;
            // In the same example, the destination left moves to 300 - 180 = 120. Only left and
            // top of the clip bounds move; right and bottom stay at the canvas clip.
            clipBounds.left = -width + target.width();
            clipBounds.top = -height + target.height();
            canvas.drawBitmap(bitmap, source, clipBounds, this.paint);
            Log.e("XSS", "draw finished:" + System.currentTimeMillis());
        }
    }

    @Override
    public final int getOpacity()
    {
        // Reports opaque, so views behind it need not be drawn.
        return PixelFormat.OPAQUE;
    }

    @Override
    protected final void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        invalidateSelf();
    }

    @Override
    public final void setAlpha(int alpha)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter)
    {
    }
}
