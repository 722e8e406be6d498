/*
 * Robolectric tests for the handwriting pad. Strokes reach HandwritingView as touch events, and
 * the confirm, clear and back buttons are pressed. Results are read from the host's callbacks,
 * from the saved JPEG, and from the stroke count that the shadow canvas behind the pad's layer
 * records. The pad is started directly, since openHandWriting alone leaves only the host on the
 * stack in this sandbox.
 */
package cn.com.torlario.plugins.apfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import cn.com.seldara.customer2.Host;
import cn.com.seldara.customer2.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HandWritingPluginTest {
    private Host host;

    /** openHandWriting, then the pad as the plug-in starts it once its licence check passes. */
    private Activity openPad() throws Exception {
        host = new Host();
        host.call("HandWritingPlugin", "openHandWriting", "[\"cb1\"]");
        // One entry means the call did not start the pad.
        assertEquals(1, host.stack.size());
        host.activity.startActivityForResult(new Intent(host.activity, HandwritingActivity.class), 100);
        host.pump();
        return host.top();
    }

    /** One stroke across the pad: a down, eight moves and an up. */
    private static void stroke(View view, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
        // x runs 60, 80, …, 200: eight moves, ending where the up event lands.
        for (int x = 60; x <= 200; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void confirmSavesTheStrokesAsJpegAndHandsItsPathBack() throws Exception {
        Activity pad = openPad();
        View view = pad.findViewById(R.id.HandwritingView);
        stroke(view, 100);

        pad.findViewById(R.id.signature_cfm).performClick();
        // Confirming finishes the pad; two seconds of idle let it close and hand back the path,
        // leaving the host alone on the stack.
        host.idleFor(2000);
        assertEquals(1, host.stack.size());
        File photo = new File((String) host.activity.callbacks.get(0)[2]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Signature"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds JPEG data and not just a
        // .jpg name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The saved image is as wide as the pad view, so the layer is saved at the view's full
        // width.
        assertEquals(view.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** The strokes that the pad's layer holds, as the canvas that draws them records them. */
    private static int strokesOnLayer(View view) {
        // Reads the view's private field named canvas by reflection; renaming that field breaks
        // these tests.
        Canvas layer = ReflectionHelpers.getField(view, "canvas");
        return ((ShadowLegacyCanvas) Shadow.extract(layer)).getPathPaintHistoryCount();
    }

    @Test
    public void aPadMadeInCodeTakesAndDrawsStrokes() throws Exception {
        host = new Host();
        HandwritingView view = new HandwritingView(host.activity);
        stroke(view, 100);
        assertTrue(strokesOnLayer(view) > 0);
        // Drawing onto an outside canvas after a stroke must not throw.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void clearEmptiesThePadAndBackClosesItWithoutResult() throws Exception {
        Activity pad = openPad();
        View view = pad.findViewById(R.id.HandwritingView);
        stroke(view, 100);
        int one = strokesOnLayer(view);
        stroke(view, 200);
        // Every stroke of this shape records the same count, so two strokes give twice one
        // stroke's count.
        assertEquals(2 * one, strokesOnLayer(view));
        pad.findViewById(R.id.signature_clr).performClick();
        // Clear empties the layer, and a stroke drawn after it counts as the first again.
        assertEquals(0, strokesOnLayer(view));
        stroke(view, 300);
        assertEquals(one, strokesOnLayer(view));

        pad.findViewById(R.id.signature_bck).performClick();
        host.idleFor(2000);
        assertTrue(pad.isFinishing());
        assertEquals(1, host.stack.size());
        // Back finishes the pad without sending any callback to the host.
        assertEquals(0, host.activity.callbacks.size());
    }
}
