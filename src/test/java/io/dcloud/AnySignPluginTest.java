/*
 * Runs the signing plugin end to end under Robolectric. Each test sends actions with JSON-array
 * argument strings through one Signing driver, reads the newest callback the host recorded, and
 * drives the signing screens with made-up touch events. init starts one recognition HTTP server,
 * kept in a static field and reused by every test in the class, and sets recognition so a
 * one-stroke signature is accepted. Pressing OK on a pad therefore finishes only after that server
 * answers, so press pumps the host's looper until the screen leaves the top. Tests that open a
 * screen must call init first.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.seldara.customer2.Host;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;
import cn.org.bjca.anysign.android.api.core.UI.SignedPageListView;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class AnySignPluginTest {
    /**
     * Started by the first init and not stopped here, so every test in this class shares one
     * server and its port.
     */
    private static HttpServer recognition;
    private final Signing signing = new Signing();
    /**
     * Taken from the same driver so the callbacks read by last() are the ones this host recorded.
     */
    private final Host host = signing.host;

    private JSONObject call(String action, String args) throws Exception {
        // Counts callbacks before the action so the assertion demands exactly one reply per call;
        // the action name is the assertion message, so a failure names its action.
        int before = host.activity.callbacks.size();
        signing.call(action, args);
        assertEquals(action, before + 1, host.activity.callbacks.size());
        return last();
    }

    private JSONObject last() {
        return signing.last();
    }

    private String message(String action, String args) throws Exception {
        return call(action, args).getString("message");
    }

    /** initApisign, with recognition pointed at the stand-in, which takes a one-stroke signature for "张". */
    private void init(String alg) throws Exception {
        // Port 0 lets the system pick a free port; later calls reuse the running server.
        if (recognition == null) {
            recognition = RecognitionServer.start(0);
        }
        // The second array element picks the certificate algorithm; a wrong reply stops the test
        // before any signing step.
        assertEquals("初始化完毕", message("initApisign",
                "[\"i\",\"" + alg + "\",\"ch1\",\"合同正文\",\"No.1\",\"甲方\",\"张三\",\"110101\",1,0]"));
        // Expected text, server address, app id and an attempt count of 5 are set here; the reply
        // is not checked.
        message("startOCR", "[\"o\",\"张\",\"" + Signing.address(recognition) + "\",\"app1\",5,0,\"1\"]");
    }

    /**
     * One stroke of three points, down at (10,10), move to (60,40), up at (80,50), which the pad
     * records as a drawn track.
     */
    private static void write(View pad) {
        Signing.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        Signing.touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
        Signing.touch(pad, MotionEvent.ACTION_UP, 80, 50);
    }

    /** Presses the button and waits while the signing screen waits for recognition. */
    private void press(View button) throws InterruptedException {
        // Down then up at (1,1), inside the button, makes a click; pressing a button that leaves
        // the screen open spends the whole wait of 250 × 20 ms, about 5 s.
        Signing.touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        Signing.touch(button, MotionEvent.ACTION_UP, 1, 1);
        host.pump();
        for (int i = 0; i < 250 && host.top() instanceof SignatureActivity; i++) {
            Thread.sleep(20);
            host.pump();
        }
    }

    private <T extends View> List<T> find(Class<T> type) {
        // Searches the top activity's whole view tree depth first, so get(0) is the first such
        // view in layout order.
        return Signing.find(host.top().getWindow().getDecorView(), type, new ArrayList<>());
    }

    /** The screen shows no action bar, and its buttons lie whole in the window, none over another. */
    private void assertButtonsWholeAndApart() {
        assertNull(host.top().getActionBar());
        View decor = host.top().getWindow().getDecorView();
        Rect window = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        // Image buttons and plain buttons are checked together, so no button of either kind may
        // cover another.
        List<View> buttons = new ArrayList<>(find(ImageButton.class));
        buttons.addAll(find(Button.class));
        List<Rect> placed = new ArrayList<>();
        for (View button : buttons) {
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // Location on screen plus size gives the button's rectangle in the same frame as the
            // window rectangle built from the decor size.
            Rect r = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
            assertTrue(r + " in " + window, window.contains(r));
            for (Rect other : placed) {
                // Rect.intersects needs a real overlap, so buttons that only share an edge pass.
                assertFalse(r + " over " + other, Rect.intersects(r, other));
            }
            placed.add(r);
        }
    }

    private void signPad() throws InterruptedException {
        write(find(SignaturePadView.class).get(0));
        // The first image button is the one that closes the pad once writing is accepted.
        press(find(ImageButton.class).get(0));
    }

    @Test
    public void initApisignSetsTheChosenAlgorithm() throws Exception {
        init("SM2");
        assertEquals("SM2", AnySignBuild.Default_Cert_EncAlg);
        // A second init reuses the running server; "RSA2048" stores "RSA", so the field holds the
        // algorithm family, not the key size.
        init("RSA2048");
        assertEquals("RSA", AnySignBuild.Default_Cert_EncAlg);
    }

    @Test
    public void singleSignOpensThePadAndGivesTheWrittenImage() throws Exception {
        // Before initApisign the action answers with a not-initialised message and opens nothing.
        assertEquals("请先初始化API", message("singleSign", "[\"s\",0]"));
        init("SM2");
        // Index 5 gets an error code while index 0 opens the pad.
        assertEquals("错误码：31010103", message("singleSign", "[\"s\",5]"));
        assertEquals("弹出单签签名框成功", message("singleSign", "[\"s\",0]"));
        assertTrue(host.top() instanceof SignatureActivity);
        assertButtonsWholeAndApart();
        // A second singleSign while the pad is open is refused with another error code but still
        // gives one callback.
        assertEquals("错误码：31010104", message("singleSign", "[\"s\",0]"));
        SignaturePadView pad = find(SignaturePadView.class).get(0);
        List<ImageButton> buttons = find(ImageButton.class);
        // Counted after the open calls, so the later checks count only replies coming from the
        // screen.
        int count = host.activity.callbacks.size();
        // OK on an empty pad leaves the screen open and, as the count check later shows, sends no
        // callback.
        press(buttons.get(0));
        assertTrue(host.top() instanceof SignatureActivity);
        write(pad);
        // The second image button clears the pad: nothing drawn and an empty track.
        press(buttons.get(1));
        assertFalse(pad.drawn);
        assertEquals("", pad.getTrackString());
        write(pad);
        // Digits become 0, so only the shape of the first track line counts: four comma-separated
        // numbers, for example "10,10,3,120" becomes "0,0,0,0".
        assertEquals("0,0,0,0", pad.getTrackString().split("\n")[0].replaceAll("\\d+", "0"));
        press(buttons.get(0));
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(count + 1, host.activity.callbacks.size());
        assertEquals("1", last().getString("status"));
        // The reply message is the written image as Base64 PNG, decoded here to prove it is a
        // bitmap with a width.
        byte[] png = Base64.decode(last().getString("message"), 0);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
        // Accepting the signature also writes the image to anysign/pic0.png under external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "anysign/pic0.png").isFile());

        message("singleSign", "[\"s\",0]");
        write(find(SignaturePadView.class).get(0));
        // The third image button closes a pad that has writing on it and sends exactly one more
        // callback.
        press(find(ImageButton.class).get(2));
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(count + 2, host.activity.callbacks.size());
    }

    @Test
    public void addMasssignStitchesThePagesWritten() throws Exception {
        init("SM2");
        assertEquals("弹出批注签名框成功", message("addMasssign", "[\"m\",0]"));
        assertButtonsWholeAndApart();
        List<SignaturePadView> pads = find(SignaturePadView.class);
        ViewGroup row = (ViewGroup) find(SignedPageListView.class).get(0).getChildAt(0);
        // Writing on the first pad and idling 1 s moves the writing into the page row and clears
        // that pad.
        write(pads.get(0));
        host.idleFor(1000);
        assertEquals(1, row.getChildCount());
        assertFalse(pads.get(0).drawn);
        write(pads.get(1));
        host.idleFor(1000);
        assertEquals(2, row.getChildCount());
        // The first image button removes one page from the row.
        press(find(ImageButton.class).get(0));
        assertEquals(1, row.getChildCount());
        write(pads.get(1));
        int count = host.activity.callbacks.size();
        // The second Button ends the screen while the second pad still holds writing.
        press(find(Button.class).get(1));
        assertFalse(host.top() instanceof SignatureActivity);
        assertEquals(count + 1, host.activity.callbacks.size());
        assertEquals("1", last().getString("status"));
        byte[] png = Base64.decode(last().getString("message"), 0);
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Width twice the height means two equal pages laid side by side: the one left in the row
        // and the writing still on the pad.
        assertEquals(2 * b.getHeight(), b.getWidth());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void signingScreensScaleToAPhoneScreen() throws Exception {
        init("SM2");
        message("singleSign", "[\"s\",0]");
        assertButtonsWholeAndApart();
        // 1920 less a 72 px status bar, less one 150 px cell
        assertEquals(1698, find(SignaturePadView.class).get(0).getHeight());
        // Closes the single-sign screen so the mass-sign screen opens on top.
        press(find(ImageButton.class).get(2));
        message("addMasssign", "[\"m\",0]");
        assertButtonsWholeAndApart();
        // The delete button is one cell: 1080 - 150 leaves a 930 px page list.
        assertEquals(930, find(SignedPageListView.class).get(0).getWidth());
        // The first Button closes the mass-sign screen; press waits until it has left the top.
        press(find(Button.class).get(0));
    }

    @Test
    public void evidenceIsAddedToARegisteredSignatureOnly() throws Exception {
        init("SM2");
        // Both evidence actions keep the same rules, so one loop checks them with the same four
        // calls.
        for (String action : new String[]{"addPhotoEvidenceSign", "addSoundEvidenceSign"}) {
            // Empty data is refused with a message, not an error code.
            assertEquals("数据不能为空", message(action, "[\"e\",0,1,\"\"]"));
            assertEquals("错误码：31010102", message(action, "[\"e\",0,1,\"photo\"]"));
            assertEquals("添加成功", message(action, "[\"e\",0,1,\"ZGF0YQ==\"]"));
            // Index 0, set up by initApisign, takes evidence; index 3 is refused with an error
            // code.
            assertEquals("错误码：31010103", message(action, "[\"e\",3,1,\"ZGF0YQ==\"]"));
        }
    }

    @Test
    public void genDataSignPacksWhatWasRegisteredAndSigned() throws Exception {
        init("SM2");
        // With nothing signed yet, the readiness check gives an error code and packing fails.
        assertEquals("错误码：31010105", message("isReadyToGenSign", "[\"r\"]"));
        assertEquals("打包失败", message("genDataSign", "[\"g\"]"));
        // The cachet's third value, T01, is read back from the package at the end.
        assertEquals("注册单位章成功", message("addChachet", "[\"c\",\"单位\",\"91110\",\"T01\",true]"));
        message("addPhotoEvidenceSign", "[\"e\",0,1,\"cGhvdG8=\"]");
        // Evidence types 1 and 2 are added in this order and appear in the package in the same
        // order.
        message("addSoundEvidenceSign", "[\"e\",0,2,\"c291bmQ=\"]");
        message("singleSign", "[\"s\",0]");
        signPad();
        message("addMasssign", "[\"m\",0]");
        List<SignaturePadView> pads = find(SignaturePadView.class);
        write(pads.get(0));
        write(pads.get(1));
        // The second Button ends mass signing with both pads' writing.
        press(find(Button.class).get(1));
        assertEquals("数据准备就绪", message("isReadyToGenSign", "[\"r\"]"));

        JSONObject pack = new JSONObject(message("genDataSign", "[\"g\"]"));
        assertEquals("ch1", pack.getString("channel"));
        assertEquals("SM2", pack.getString("certEncAlg"));
        // The original content set by initApisign comes back as Base64 of its UTF-8 bytes.
        assertEquals("合同正文", new String(Base64.decode(pack.getJSONObject("originalContent").getString("content"), 0), "UTF-8"));
        JSONObject sign = pack.getJSONArray("signatures").getJSONObject(0);
        assertEquals("张三", sign.getJSONObject("signer").getString("name"));
        assertEquals("甲方", sign.getJSONObject("signRule").getJSONObject("kwRule").getString("keyWord"));
        assertTrue(sign.getString("image").length() > 0);
        // Three points: down, move and up from the one stroke written on the single-sign pad.
        assertEquals(3, sign.getJSONObject("points").getInt("count"));
        String[] comment = new String(Base64.decode(sign.getJSONObject("comment").getJSONObject("points").getString("data"), 0)).split("\n");
        // Six lines are the three points of each of the two mass-sign strokes.
        assertEquals(6, comment.length);
        assertEquals("10", comment[0].split(",")[0]);
        // The fourth point starts the second pad's stroke; write always starts at x 10, so x above
        // 10 shows the second page's points are shifted right.
        assertTrue(Integer.parseInt(comment[3].split(",")[0]) > 10);
        assertEquals("photo", new String(Base64.decode(pack.getJSONArray("evidence").getJSONObject(0).getString("data"), 0)));
        assertEquals("sound", new String(Base64.decode(pack.getJSONArray("evidence").getJSONObject(1).getString("data"), 0)));
        assertEquals("T01", pack.getJSONArray("cachets").getJSONObject(0).getString("tid"));

        // After reset the readiness check gives a different error code and packing fails again.
        message("resetAPISign", "[\"x\"]");
        assertEquals("错误码：31010101", message("isReadyToGenSign", "[\"r\"]"));
        assertEquals("打包失败", message("genDataSign", "[\"g\"]"));
    }
}
