/*
 * A 3 by 3 pattern view. Touches pick points into selected, onDraw joins them up to the finger,
 * and lifting the finger turns the points into a string of digits for the listener. Whether that
 * gesture counts as a success depends on key and numLimit, which the owning screen sets between
 * gestures.
 */
package cn.com.torlario.plugins.geslock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势视图：点按顺序编号 0-8，手势的 key 为所经各点编号组成的串
 */
public class GestureLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<Integer>();
    private OnGestureFinishListener onGestureFinishListener;
    /**
     * Minimum number of points when no key is set; it is 0 until set.
     */
    private int numLimit;
    private String key;
    private float cell, left, top, xMove, yMove;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setNumLimit(int numLimit) {
        this.numLimit = numLimit;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener onGestureFinishListener) {
        this.onGestureFinishListener = onGestureFinishListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The grid is the largest centred square: a 900 by 1200 view gives cell 300, left 0 and
        // top 150.
        cell = Math.min(w, h) / 3f;
        left = (w - 3 * cell) / 2;
        top = (h - 3 * cell) / 2;
    }

    private float x(int i) {
        // Centre of point i, in column i % 3: point 5 is at left + 2.5 * cell.
        return left + (i % 3 + 0.5f) * cell;
    }

    private float y(int i) {
        return top + (i / 3 + 0.5f) * cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        xMove = event.getX();
        yMove = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
            // DOWN falls through after clearing, so the touch-down position can already pick a
            // point.
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // A sample picks a point when it lies within a third of a cell of the centre.
                    // Centres are a whole cell apart, so these circles never overlap, and each
                    // point joins at most once.
                    if (!selected.contains(i) && Math.hypot(xMove - x(i), yMove - y(i)) < cell / 3) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder drawn = new StringBuilder();
                for (int i : selected) {
                    drawn.append(i);
                }
                selected.clear();
                // A lift that picked no point reports nothing.
                if (drawn.length() > 0 && onGestureFinishListener != null) {
                    // With a key, success means exactly the same sequence, such as 0124 against
                    // 0124; without a key, it means at least numLimit points.
                    boolean success = key == null ? drawn.length() >= numLimit : key.contentEquals(drawn);
                    onGestureFinishListener.OnGestureFinish(success, drawn.toString(), drawn.length());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                selected.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(x(i), y(i), cell / 4, paint);
        }
        paint.setColor(Color.parseColor("#3DA5FF"));
        for (int n = 0; n < selected.size(); n++) {
            int i = selected.get(n);
            boolean last = n + 1 == selected.size();
            // Each picked point is joined to the next one, and the last point to the finger's
            // latest position.
            canvas.drawLine(x(i), y(i), last ? xMove : x(selected.get(n + 1)), last ? yMove : y(selected.get(n + 1)), paint);
            canvas.drawCircle(x(i), y(i), cell / 4, paint);
        }
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key, int nums);
    }
}
