package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.seldara.customer2.Host;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final Host host = new Host();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private JSONObject call(String action, String args) throws Exception {
        host.call("AnySignPlugin", action, args);
        return (JSONObject) host.activity.callbacks.get(host.activity.callbacks.size() - 1)[2];
    }

    /** initApisign, startOCR for the expected text at the address, then singleSign. */
    private String open(String text, String address, int count) throws Exception {
        call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        String answer = call("startOCR", "[\"o\",\"" + text + "\",\"" + address + "\",\"app1\"," + count + ",0,\"999999\"]").getString("message");
        call("singleSign", "[\"s\",0]");
        return answer;
    }

    private String local() throws Exception {
        server = RecognitionServer.start(0);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/HWR/RecvServlet";
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Writes the given number of strokes, then presses OK and waits for the answer. */
    private void sign(int strokes) throws Exception {
        SignaturePadView pad = find(host.top().getWindow().getDecorView(), SignaturePadView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < strokes; i++) {
            touch(pad, MotionEvent.ACTION_DOWN, 10 + 40 * i, 10);
            touch(pad, MotionEvent.ACTION_MOVE, 30 + 40 * i, 40);
            touch(pad, MotionEvent.ACTION_UP, 40 + 40 * i, 50);
        }
        ImageButton ok = find(host.top().getWindow().getDecorView(), ImageButton.class, new ArrayList<>()).get(0);
        int toasts = ShadowToast.shownToastCount();
        touch(ok, MotionEvent.ACTION_DOWN, 1, 1);
        touch(ok, MotionEvent.ACTION_UP, 1, 1);
        for (int i = 0; i < 250 && host.top() instanceof SignatureActivity && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            host.pump();
        }
    }

    private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    private SignaturePadView pad() {
        return find(host.top().getWindow().getDecorView(), SignaturePadView.class, new ArrayList<>()).get(0);
    }

    @Test
    public void startOcrTakesUsableSettingsOnly() throws Exception {
        call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        assertEquals("OCR识别成功", call("startOCR", "[\"o\",\"张三\",\"http://127.0.0.1:1/HWR\",\"app1\",3,0,\"999999\"]").getString("message"));
        JSONObject refused = call("startOCR", "[\"o\",\"\",\"http://127.0.0.1:1/HWR\",\"app1\",3,0,\"999999\"]");
        assertEquals("0", refused.getString("status"));
        assertEquals("错误码：31010102", refused.getString("message"));
    }

    @Test
    public void signatureIsTakenWhenACandidateIsTheExpectedText() throws Exception {
        assertEquals("OCR识别成功", open("张", local(), 3));
        int before = host.activity.callbacks.size();
        sign(1);
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(before + 1, host.activity.callbacks.size());
        assertEquals("1", call("isReadyToGenSign", "[\"r\"]").getString("status"));
    }

    @Test
    public void signatureIsRefusedAndWrittenAgainWhenNoCandidateIsTheExpectedText() throws Exception {
        open("张三", local(), 3);
        int before = host.activity.callbacks.size();
        sign(1);
        assertEquals("识别失败，请重新书写", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SignatureActivity);
        assertFalse(pad().drawn);
        sign(2);
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(before + 1, host.activity.callbacks.size());
    }

    @Test
    public void anUnreachableServiceRefusesAndCountEndsTheScreen() throws Exception {
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String address = "http://127.0.0.1:" + free.getLocalPort() + "/HWR/RecvServlet";
        free.close();
        open("张", address, 2);
        int before = host.activity.callbacks.size();
        sign(1);
        assertEquals("识别服务无法连接，请重新书写", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SignatureActivity);
        assertFalse(pad().drawn);
        sign(1);
        assertEquals("识别失败次数过多", ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(before, host.activity.callbacks.size());
    }
}
