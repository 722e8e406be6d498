package cn.com.torlario.plugins.apfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

        pad.findViewById(R.id.signature_cfm).performClick();
        host.idleFor(2000);
        assertEquals(1, host.stack.size());
        File photo = new File((String) host.activity.callbacks.get(0)[2]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Signature"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(view.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
