/*
 * Test driver shared by the plugin tests: it owns a host, sends plugin actions with JSON-array
 * argument strings, and reads replies from the callbacks the host activity records, whose third
 * element is the reply object. The signing helpers expect a signing screen on top: pad() and
 * sign() search the top activity's view tree, and sign() writes strokes, presses the first image
 * button, then pumps the host until the screen closes or a new toast appears. await only sleeps,
 * for replies sent from other threads.
 */
package io.dcloud;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.seldara.customer2.Host;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Drives AnySignPlugin through the host: set-up, recognition settings and the signing pad. */
class Signing {
    final Host host = new Host();

    JSONObject call(String action, String args) throws Exception {
        host.call("AnySignPlugin", action, args);
        return last();
    }

    JSONObject last() {
        // Reads the third element of the newest callback; fails if none has been recorded.
        return (JSONObject) host.activity.callbacks.get(host.activity.callbacks.size() - 1)[2];
    }

    /** initApisign, startOCR for the expected text at the address, then singleSign; gives startOCR's message. */
    String open(String text, String address, int count) throws Exception {
        call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        // Values are pasted into the JSON text unescaped, so text and address must not hold
        // quotes; count becomes the fifth element.
        String answer = call("startOCR", "[\"o\",\"" + text + "\",\"" + address + "\",\"app1\"," + count + ",0,\"999999\"]").getString("message");
        call("singleSign", "[\"s\",0]");
        return answer;
    }

    static String address(HttpServer server) {
        // Loopback address with the server's bound port and the recognition path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/HWR/RecvServlet";
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, meta state 0; the event is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Writes the given number of strokes, presses OK and waits until the screen closes or tells something. */
    void sign(int strokes) throws Exception {
        SignaturePadView pad = pad();
        for (int i = 0; i < strokes; i++) {
            // Each stroke starts 40 px right of the last, for i = 1 from (50,10) to (80,50), so
            // strokes don't overlap.
            touch(pad, MotionEvent.ACTION_DOWN, 10 + 40 * i, 10);
            touch(pad, MotionEvent.ACTION_MOVE, 30 + 40 * i, 40);
            touch(pad, MotionEvent.ACTION_UP, 40 + 40 * i, 50);
        }
        ImageButton ok = find(host.top().getWindow().getDecorView(), ImageButton.class, new ArrayList<>()).get(0);
        // Taken before the press so only a toast shown afterwards ends the wait.
        int toasts = ShadowToast.shownToastCount();
        touch(ok, MotionEvent.ACTION_DOWN, 1, 1);
        touch(ok, MotionEvent.ACTION_UP, 1, 1);
        // At most 250 × 20 ms, about 5 s, pumping the looper so the screen can handle the
        // recognition answer.
        for (int i = 0; i < 250 && host.top() instanceof SignatureActivity && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            host.pump();
        }
    }

    /** Waits until a callback comes from another thread. */
    JSONObject await(int callbacks) throws Exception {
        // Does not pump the looper; returns last() whether or not a newer callback arrived within
        // about 5 s.
        for (int i = 0; i < 250 && host.activity.callbacks.size() <= callbacks; i++) {
            Thread.sleep(20);
        }
        return last();
    }

    SignaturePadView pad() {
        return find(host.top().getWindow().getDecorView(), SignaturePadView.class, new ArrayList<>()).get(0);
    }

    static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        // Pre-order depth first: a parent is added before its children, all into the same list.
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }
}
