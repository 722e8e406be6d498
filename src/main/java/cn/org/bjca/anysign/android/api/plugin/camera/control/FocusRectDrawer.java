/*
 * Draws the autofocus indicator onto a canvas, returns its Rect, and can trigger showing it.
 */
package cn.org.bjca.anysign.android.api.plugin.camera.control;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 *@类作用：绘制自动对焦指示矩形
 */
public interface FocusRectDrawer {

    public Rect drawFocusRect(Canvas canvas);

    void showFocusRect();
}
