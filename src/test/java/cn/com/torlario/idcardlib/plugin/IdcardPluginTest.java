/*
 * In this environment the licence check fails, so openIdcardScan answers failure as callback 1.
 * The other tests therefore post message 1 with the arguments straight to the plug-in's handler to
 * open the scan screen behind the check. Callback counts add up across a test, which is why scans
 * expect 2, then 3. The size field is set by each scan and read by the assertions that follow it.
 */
package cn.com.torlario.idcardlib.plugin;

import static cn.com.torlario.CameraFrames.awaitCallback;
import static cn.com.torlario.CameraFrames.hand;
import static cn.com.torlario.CameraFrames.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;

import cn.com.seldara.customer2.Host;
import cn.com.seldara.customer2.R;
import cn.com.torlario.CameraFrames;
import cn.com.torlario.idcardlib.IDCardScanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdcardPluginTest {

    @Test
    public void openIdcardScanIsRefusedWithoutALicence() throws Exception {
        Host host = new Host();
        host.call("IdcardPlugin", "openIdcardScan", "[\"cb1\",0,false]");
        JSONObject result = awaitCallback(host, 1);
        assertEquals("cb1", host.activity.callbacks.get(0)[0]);
        assertEquals(0, result.getInt("status"));
        // The failure carries the licence error text, and the scan screen never opens.
        assertEquals("联网授权失败！请检查网络或找服务商", result.getString("message"));
        assertEquals(host.activity, host.top());
    }

    @Test
    public void behindTheLicenceEachSideComesBackCutToTheFrame() throws Exception {
        Host host = new Host();
        IdcardPlugin plugin = behindTheLicence(host);

        JSONObject side0 = scan(host, plugin, "[\"cb2\",0,false]", 2);
        // The message field holds the side number given in the arguments.
        assertEquals(0, side0.getInt("message"));
        Bitmap card = jpeg(side0.getJSONObject("payload").getString("picOne"));
        // The card is four fifths of the preview width, with height in the ratio 54:86; a 640
        // preview gives 512 by 321.
        assertEquals(size.width * 4 / 5, card.getWidth());
        assertEquals(size.width * 4 / 5 * 54 / 86, card.getHeight());
        Bitmap portrait = jpeg(side0.getJSONObject("payload").getString("picTwo"));
        // The portrait is 7/20 of the card's width and 7/10 of its height; 512 by 321 gives 179 by
        // 224.
        assertEquals(card.getWidth() * 7 / 20, portrait.getWidth());
        assertEquals(card.getHeight() * 7 / 10, portrait.getHeight());

        JSONObject side1 = scan(host, plugin, "[\"cb3\",1,true]", 3);
        assertEquals(1, side1.getInt("message"));
        assertFalse(side1.getJSONObject("payload").has("picTwo"));
        card = jpeg(side1.getJSONObject("payload").getString("picOne"));
        // With these arguments the width comes from the preview height instead; 480 gives 384 by
        // 241, and no portrait is sent.
        assertEquals(size.height * 4 / 5, card.getWidth());
        assertEquals(size.height * 4 / 5 * 54 / 86, card.getHeight());
    }

    @Test
    public void aScanClosedWithoutAPictureAnswersFailure() throws Exception {
        Host host = new Host();
        IdcardPlugin plugin = behindTheLicence(host);
        // Closing by finish() and then by back press must each answer failure with an empty
        // payload, as callbacks 2 and 3.
        for (int count = 2; count <= 3; count++) {
            plugin.mHandler.obtainMessage(1, new JSONArray("[\"cb\",1,false]")).sendToTarget();
            host.pump();
            if (count == 2) {
                host.top().finish();
            } else {
                host.top().onBackPressed();
            }
            host.pump();
            JSONObject result = awaitCallback(host, count);
            assertEquals(0, result.getInt("status"));
            assertEquals(0, result.getJSONObject("payload").length());
        }
    }

    /**
     * Preview size of the latest scan, set by scan().
     */
    private Camera.Size size;

    /** The plug-in once its licence was refused (callback 1), for scans started behind the check. */
    private static IdcardPlugin behindTheLicence(Host host) throws Exception {
        host.call("IdcardPlugin", "openIdcardScan", "[\"cb1\",0,false]");
        awaitCallback(host, 1);
        return CameraFrames.plugin(host, "IdcardPlugin");
    }

    /**
     * count is the total number of callbacks expected once this scan answers.
     */
    private JSONObject scan(Host host, IdcardPlugin plugin, String args, int count) throws Exception {
        plugin.mHandler.obtainMessage(1, new JSONArray(args)).sendToTarget();
        host.pump();
        assertTrue(host.top() instanceof IDCardScanActivity);
        host.top().findViewById(R.id.idcardscan_layout_surface).performClick();
        size = CameraFrames.camera(host.top()).getParameters().getPreviewSize();
        hand(host.top(), 120);
        host.pump();
        assertEquals(count, host.activity.callbacks.size());
        JSONObject result = (JSONObject) host.activity.callbacks.get(count - 1)[2];
        assertEquals(1, result.getInt("status"));
        return result;
    }
}
