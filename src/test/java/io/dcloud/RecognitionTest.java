/*
 * Tests handwriting recognition on the single-sign pad: startOCR checks its settings, and pressing
 * OK is accepted when the local recognition server answers with the expected text. Otherwise the
 * pad shows a toast, clears itself and stays open, and it closes once the allowed number of
 * attempts is used. Each test has its own driver; local() starts a server on a free port and
 * stop() shuts it down after the test.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.anysign.android.api.core.SignatureActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final Signing signing = new Signing();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            // Stops with no delay so the port is freed before the next test.
            server.stop(0);
        }
    }

    private String local() throws Exception {
        server = RecognitionServer.start(0);
        return Signing.address(server);
    }

    private boolean onPad() {
        return signing.host.top() instanceof SignatureActivity;
    }

    @Test
    public void startOcrTakesUsableSettingsOnly() throws Exception {
        signing.call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        // Settings are accepted without contacting the service, even at port 1 on loopback.
        assertEquals("OCR识别成功", signing.call("startOCR", "[\"o\",\"张三\",\"http://127.0.0.1:1/HWR\",\"app1\",3,0,\"999999\"]").getString("message"));
        // An empty expected text is refused with status 0 and an error code.
        JSONObject refused = signing.call("startOCR", "[\"o\",\"\",\"http://127.0.0.1:1/HWR\",\"app1\",3,0,\"999999\"]");
        assertEquals("0", refused.getString("status"));
        assertEquals("错误码：31010102", refused.getString("message"));
    }

    @Test
    public void signatureIsTakenWhenACandidateIsTheExpectedText() throws Exception {
        // A one-stroke signature for this text is accepted by the local server; 3 attempts are
        // allowed.
        assertEquals("OCR识别成功", signing.open("张", local(), 3));
        int before = signing.host.activity.callbacks.size();
        signing.sign(1);
        assertFalse(onPad());
        assertEquals(before + 1, signing.host.activity.callbacks.size());
        // After the accepted signature the readiness check reports status 1.
        assertEquals("1", signing.call("isReadyToGenSign", "[\"r\"]").getString("status"));
    }

    @Test
    public void signatureIsRefusedAndWrittenAgainWhenNoCandidateIsTheExpectedText() throws Exception {
        // The expected text is two characters, so one stroke is not a match.
        signing.open("张三", local(), 3);
        int before = signing.host.activity.callbacks.size();
        signing.sign(1);
        assertEquals("识别失败，请重新书写", ShadowToast.getTextOfLatestToast());
        assertTrue(onPad());
        assertFalse(signing.pad().drawn);
        // The second attempt, with two strokes, closes the pad; the whole screen sends exactly one
        // callback.
        signing.sign(2);
        assertFalse(onPad());
        assertEquals(before + 1, signing.host.activity.callbacks.size());
    }

    @Test
    public void anUnreachableServiceRefusesAndCountEndsTheScreen() throws Exception {
        // Binding then closing a free loopback port gives an address where nothing listens.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String address = "http://127.0.0.1:" + free.getLocalPort() + "/HWR/RecvServlet";
        free.close();
        // Only 2 attempts are allowed, so the second failure ends the screen.
        signing.open("张", address, 2);
        int before = signing.host.activity.callbacks.size();
        signing.sign(1);
        assertEquals("识别服务无法连接，请重新书写", ShadowToast.getTextOfLatestToast());
        assertTrue(onPad());
        assertFalse(signing.pad().drawn);
        signing.sign(1);
        assertEquals("识别失败次数过多", ShadowToast.getTextOfLatestToast());
        assertFalse(onPad());
        // Ending after too many failures sends no callback.
        assertEquals(before, signing.host.activity.callbacks.size());
    }
}
