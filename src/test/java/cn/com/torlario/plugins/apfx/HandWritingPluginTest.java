package cn.com.torlario.plugins.apfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

@RunWith(RobolectricTestRunner.class)
public class HandWritingPluginTest {

    @Test
    public void confirmSavesTheStrokesAsJpegAndHandsItsPathBack() throws Exception {
        Host host = new Host();
        host.call("HandWritingPlugin", "openHandWriting", "[\"cb1\"]");
        assertEquals(1, host.stack.size());
        host.activity.startActivityForResult(new Intent(host.activity, HandwritingActivity.class), 100);
        host.pump();
        Activity pad = host.top();
        View view = pad.findViewById(R.id.HandwritingView);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 100, 0));
        for (int x = 60; x <= 200; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLACK, shown.getPixel(120, 100));
        assertEquals(0xFFFAF6E8, shown.getPixel(120, 150));

        pad.findViewById(R.id.signature_cfm).performClick();
        host.idleFor(2000);
        assertEquals(1, host.stack.size());
        File photo = new File((String) host.activity.callbacks.get(0)[2]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Signature"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Color.red(saved.getPixel(120, 100)) < 64);
        assertTrue(Color.red(saved.getPixel(120, 150)) > 192);
    }
}
