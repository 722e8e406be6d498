/*
 * Contract for a handwriting input: whether anything is drawn, clearing it, the view to host, and
 * the signature as a bitmap, either as drawn or scaled.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What is written on a signing pad's screen.
 */
public interface ISingleInputApi {

    boolean isDrawn();

    void clearDrawing();

    View getDoodleView();

    Bitmap getOrignalSignature() throws Throwable;

    Bitmap scaleSignature(float imageScale) throws Throwable;

    Bitmap superSignScaleSignature(float imageScale) throws Throwable;
}
