/*
 * Drives the bank card scan screen through the host: one test types a number and feeds one frame,
 * then checks the single callback; the other backs out and checks that none arrives.
 */
package cn.com.torlario.bankcardlib;

import static cn.com.torlario.CameraFrames.hand;
import static cn.com.torlario.CameraFrames.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.EditText;

import cn.com.seldara.customer2.Host;
import cn.com.seldara.customer2.R;
import cn.com.torlario.CameraFrames;

import com.megvii.demo.BankCardScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankcardPluginTest {

    @Test
    public void openBankCardScanSendsTheNumberTheConfidenceAndThePicture() throws Exception {
        Host host = new Host();
        // The arguments are the callback id and two flags.
        host.call("BankcardPlugin", "openBankCardScan", "[\"cb1\",false,false]");
        assertTrue(host.top() instanceof BankCardScanActivity);
        ((EditText) host.top().findViewById(R.id.bankcardscan_layout_numText)).setText("4111 1111 1111 1111");
        host.top().findViewById(R.id.bankcardscan_layout_surface).performClick();
        // The preview size is read while the scan screen is still on top, before it finishes.
        Camera.Size size = CameraFrames.camera(host.top()).getParameters().getPreviewSize();
        hand(host.top(), 90);
        // This pump pops the finished scan screen and delivers its result to the host.
        host.pump();

        assertEquals(1, host.activity.callbacks.size());
        JSONObject result = (JSONObject) host.activity.callbacks.get(0)[2];
        assertEquals(1, result.getInt("status"));
        JSONObject payload = result.getJSONObject("payload");
        assertEquals("4111111111111111", payload.getString("bankNum"));
        assertEquals("1.0", payload.getString("confidence"));
        Bitmap image = jpeg(payload.getString("image"));
        // The picture keeps the full preview size.
        assertEquals(size.width, image.getWidth());
        assertEquals(size.height, image.getHeight());
    }

    @Test
    public void aCancelledScanSendsNothing() throws Exception {
        Host host = new Host();
        host.call("BankcardPlugin", "openBankCardScan", "[\"cb1\"]");
        // After the back press, pump pops the screen, the host is on top again and no callback is
        // sent.
        host.top().onBackPressed();
        host.pump();
        assertEquals(host.activity, host.top());
        assertEquals(0, host.activity.callbacks.size());
    }
}
