/*
 * Tests uploadDataSign, which replies from another thread: upload() notes the callback count,
 * sends the action and waits for a newer callback through Signing.await. A signing server on a
 * free port takes the package and answers with a JSON summary of what it read, which the plugin
 * returns as the message. Other tests use a closed port for a refused connection, and a socket
 * that accepts but never answers to show the upload's reply comes after later calls made on the
 * test thread.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RecognitionServer;
import server.SigningServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Signing signing = new Signing();
    private HttpServer recognition;
    private HttpServer server;

    @After
    public void stop() {
        // Either server may be unset when a test starts only one or none.
        for (HttpServer s : new HttpServer[]{recognition, server}) {
            if (s != null) {
                s.stop(0);
            }
        }
    }

    private JSONObject upload(String url) throws Exception {
        int before = signing.host.activity.callbacks.size();
        signing.host.call("AnySignPlugin", "uploadDataSign", "[\"u\",\"" + url + "\"]");
        // Waits for a callback beyond the count taken before the call, so the reply is the
        // upload's.
        return signing.await(before);
    }

    private String signingServer() throws Exception {
        server = SigningServer.start(0);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sign/upload";
    }

    @Test
    public void uploadDataSignPostsTheSignedPackage() throws Exception {
        recognition = RecognitionServer.start(0);
        // Opens a pad whose one-stroke signature the recognition server accepts.
        signing.open("张", Signing.address(recognition), 3);
        signing.sign(1);
        signing.call("addPhotoEvidenceSign", "[\"p\",0,1,\"cGhvdG8=\"]");
        JSONObject answer = upload(signingServer());
        assertEquals("1", answer.getString("status"));
        // The server's reply is JSON with the channel and counts of signatures and evidence it
        // found.
        JSONObject read = new JSONObject(answer.getString("message"));
        assertEquals("ch1", read.getString("channel"));
        assertEquals(1, read.getInt("signatures"));
        assertEquals(1, read.getInt("evidence"));
    }

    @Test
    public void uploadDataSignTellsTheStatusOfAPackageTheServerCantRead() throws Exception {
        // Only initialised, nothing signed; the server answers 400, reported with status 0 and the
        // code in the message.
        signing.call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        JSONObject answer = upload(signingServer());
        assertEquals("0", answer.getString("status"));
        assertEquals("服务端返回错误代码:400", answer.getString("message"));
    }

    @Test
    public void uploadDataSignAnswersItsOwnCallbackAfterOtherCalls() throws Exception {
        // Backlog 1 on loopback: connections complete but nothing reads or answers.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        signing.call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        int before = signing.host.activity.callbacks.size();
        signing.host.call("AnySignPlugin", "uploadDataSign", "[\"u\",\"http://127.0.0.1:" + silent.getLocalPort() + "/sign/upload\"]");
        // Sent while the upload hangs, so this reply is recorded before the upload's.
        signing.call("isReadyToGenSign", "[\"r\"]");
        // Closing the socket ends the hanging upload so its reply arrives.
        silent.close();
        signing.await(before + 1);
        // The first element of a callback is the call's id; "u" at before + 1 shows the upload
        // answered its own call after isReadyToGenSign's reply.
        assertEquals("u", signing.host.activity.callbacks.get(before + 1)[0]);
    }

    @Test
    public void uploadDataSignTellsTheErrorWhenNothingListens() throws Exception {
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closed before use, so connecting to this port is refused.
        free.close();
        signing.call("initApisign", "[\"i\",\"SM2\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]");
        JSONObject answer = upload("http://127.0.0.1:" + free.getLocalPort() + "/sign/upload");
        assertEquals("0", answer.getString("status"));
        assertTrue(answer.getString("message"), answer.getString("message").contains("refused"));
    }
}
