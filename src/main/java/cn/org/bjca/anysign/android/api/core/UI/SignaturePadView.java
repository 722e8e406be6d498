/*
 * A fixed-size drawing view that paints touches onto its own ARGB bitmap and keeps a text log of
 * every recorded point. onTouchEvent draws a dot on ACTION_DOWN and a line from the last point on
 * each MOVE and UP, and calls record for each one, so the bitmap and the track stay in step.
 * Callers read the result through captureBitmap, getSignatureBitmap, getTrackString and
 * getTrackCount, then call reset, which empties the bitmap and the track together. After release
 * the bitmap is gone and touches are refused.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

/**
 * 手写板: draws the pen into its bitmap and records the track, one "x,y,a,b" line a point
 * (a the MotionEvent action, b the milliseconds since the first touch).
 */
public class SignaturePadView extends View {

    /**
     * Told when a stroke starts and when the pen leaves the pad.
     */
    public interface SignCallback {
        void onSignStart();

        void onSignEnd();
    }

    /**
     * Public flag set by any MOVE or UP, so a single tap leaves it false; UiMessageHandler reads
     * it to skip empty pads.
     */
    public boolean drawn;
    private final int padWidth;
    private final int padHeight;
    private final boolean usePressure;
    private final float penWidth;
    private final Paint paint = new Paint(Paint.DITHER_FLAG);
    private final StringBuilder track = new StringBuilder();
    private final SignInputType inputType;
    private Bitmap bitmap;
    private Canvas canvas;
    private int trackCount;
    /**
     * -1 means no point is recorded yet; record then takes the first event time as zero, and reset
     * restores -1.
     */
    private long firstTouch = -1;
    private float lastX, lastY;
    private SignCallback signCallback;

    public SignaturePadView(Context context, ConfigManager config, int width, int height, boolean transparent,
                            int penMode, boolean antialias, boolean usePressure) {
        this(context, config, width, height, transparent, penMode, antialias, usePressure, SignInputType.Normal);
    }

    public SignaturePadView(Context context, ConfigManager config, int width, int height, boolean transparent,
                            int penMode, boolean antialias, boolean usePressure, SignInputType inputType) {
        super(context);
        // Clamped to at least 1 because Bitmap.createBitmap rejects zero or negative sizes.
        this.padWidth = Math.max(width, 1);
        this.padHeight = Math.max(height, 1);
        this.usePressure = usePressure;
        this.inputType = inputType;
        // The base width is the config-fitted value of 3, at least 1, times penMode; a fitted 4
        // with penMode 2 gives 8. Pressure always scales this base, never the current stroke
        // width.
        this.penWidth = Math.max(config.getFitPxSize(3), 1) * penMode;
        paint.setAntiAlias(antialias);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penWidth);
        // Only opaque pads get a white view background; the bitmap starts transparent either way,
        // so captured images carry no background.
        if (!transparent) {
            setBackgroundColor(Color.WHITE);
        }
        bitmap = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setSignCallback(SignCallback callback) {
        this.signCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports the bitmap size and ignores the parent's specs, so view pixels match
        // bitmap pixels one to one.
        setMeasuredDimension(padWidth, padHeight);
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (bitmap != null) {
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After release the bitmap is null; returning false refuses the gesture.
        if (bitmap == null) {
            return false;
        }
        // The masked action drops the pointer index, so secondary-pointer events fall to the else
        // branch and are refused.
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            if (signCallback != null) {
                signCallback.onSignStart();
            }
            lastX = x;
            lastY = y;
            record(action, x, y, event.getEventTime());
            // A dot makes a tap visible even though a tap alone does not set drawn.
            canvas.drawPoint(x, y, paint);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (usePressure) {
                // Pressure is floored at 0.2, so a base width of 10 never draws thinner than 2;
                // the width stays set until the next event changes it.
                paint.setStrokeWidth(penWidth * Math.max(event.getPressure(), 0.2f));
            }
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
            record(action, x, y, event.getEventTime());
            drawn = true;
            // onSignEnd fires only on UP and only for SuperSign pads; Normal pads report starts
            // only.
            if (action == MotionEvent.ACTION_UP && signCallback != null && inputType == SignInputType.SuperSign) {
                signCallback.onSignEnd();
            }
        } else {
            return false;
        }
        invalidate();
        return true;
    }

    private void record(int action, float x, float y, long time) {
        if (firstTouch < 0) {
            firstTouch = time;
        }
        // One line per point, with the coordinates cut to ints: a DOWN at (12.7, 30.2) on the
        // first touch gives "12,30,0,0", the format that HWRClient.strokes parses.
        track.append((int) x).append(',').append((int) y).append(',').append(action).append(',')
                .append(time - firstTouch).append('\n');
        trackCount++;
    }

    public String getTrackString() {
        return track.toString();
    }

    public int getTrackCount() {
        return trackCount;
    }

    /**
     * A copy of the pad, or of the given part of it.
     */
    public Bitmap getSignatureBitmap(Rect part) {
        // With no part the whole bitmap is copied; a part must lie inside the bitmap or
        // createBitmap throws.
        if (part == null) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height());
    }

    public Bitmap captureBitmap() {
        return getSignatureBitmap(null);
    }

    /**
     * Empties the pad and its track.
     */
    public void reset() {
        // Erasing plus a CLEAR draw leaves the bitmap fully transparent; firstTouch is cleared
        // too, so the next page's times count from its own first touch.
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        track.setLength(0);
        trackCount = 0;
        firstTouch = -1;
        drawn = false;
        invalidate();
    }

    public void clear() {
        reset();
    }

    /**
     * Recycles and drops the bitmap; captureBitmap and getSignatureBitmap need it, so call them
     * before this.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
