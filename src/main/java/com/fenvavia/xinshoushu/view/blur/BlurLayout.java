/*
 * A RelativeLayout whose background is a blur of its own Activity's window. When the context is
 * not an Activity, no drawable is made and drawing does nothing. updateRegion points the blur at a
 * rectangle and invalidates the view.
 */
package com.fenvavia.xinshoushu.view.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public final class BlurLayout extends RelativeLayout
{
    private Context context;
    private BlurDrawable blurDrawable;

    public BlurLayout(Context context)
    {
        super(context);
        init(context);
    }

    public BlurLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BlurLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // The snapshot needs the Activity window, so contexts of other kinds get no blur.
        if (context instanceof Activity)
        {
            this.blurDrawable = new BlurDrawable((Activity)context);
            setBackgroundDrawable(this.blurDrawable);
        }
    }

    /**
     * Sets the drawable's region, then invalidates so the new area is painted on the next pass.
     */
    private void updateRegion(Rect rect)
    {
        if (this.blurDrawable != null)
            this.blurDrawable.setRegion(rect);
        Log.e("XSS", "invalidate called:" + System.currentTimeMillis());
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas)
    {
        Log.e("XSS", "draw called:" + System.currentTimeMillis());
        if (this.blurDrawable != null)
            this.blurDrawable.draw(canvas);
    }
}
