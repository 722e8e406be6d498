/*
 * Robolectric tests for the liveness plug-in, driven through Host. openLiveness first reports a
 * refused licence as callback 1. A handler message then starts LivenessActivity, and frames fed to
 * it either pass its prompted actions or let it run out of time. Each test ends on a second
 * callback whose element 2 is a JSON result holding a status, a message and a JPEG payload.
 */
package cn.com.torlario.livenesslib.plugin;

import static cn.com.torlario.CameraFrames.awaitCallback;
import static cn.com.torlario.CameraFrames.hand;
import static cn.com.torlario.CameraFrames.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.seldara.customer2.Host;
import cn.com.seldara.customer2.R;
import cn.com.torlario.CameraFrames;
import cn.com.torlario.livenesslib.LivenessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivenessPluginTest {

    /** Opens liveness with the number of actions; the licence is refused, then the licensed message is handed in. */
    private static Host openBehindTheLicence(int num) throws Exception {
        Host host = new Host();
        // The argument array holds the callback id and the number of actions to check; with 2 the
        // prompt shows two actions in turn.
        host.call("LivenessPlugin", "openLiveness", "[\"cb1\"," + num + "]");
        JSONObject refused = awaitCallback(host, 1);
        assertEquals(0, refused.getInt("status"));
        assertEquals("联网授权失败！请检查网络或找服务商", refused.getString("message"));
        assertEquals(host.activity, host.top());
        LivenessPlugin plugin = CameraFrames.plugin(host, "LivenessPlugin");
        // pump runs this message, so LivenessActivity is on top before the host is returned;
        // without it the top stays the host activity and the instanceof check fails.
        plugin.mHandler.sendEmptyMessage(1);
        host.pump();
        assertTrue(host.top() instanceof LivenessActivity);
        return host;
    }

    @Test
    public void openLivenessIsRefusedAndBehindTheLicenceChangingFramesPassEachAction() throws Exception {
        Host host = openBehindTheLicence(2);
        TextView prompt = (TextView) host.top().findViewById(R.id.liveness_layout_promptText);
        assertEquals("请眨眼", prompt.getText().toString());
        // Frames of 20 then 220 differ enough to pass the first prompt;
        // framesThatDoNotChangeRunOutOfTime shows that 120 then 125 do not.
        hand(host.top(), 20);
        hand(host.top(), 220);
        assertEquals("请张嘴", prompt.getText().toString());
        // Idling one unit under TIME_LIMIT leaves the activity open, so the limit is not reached
        // yet; the frame of 20 after 220 then passes the second action.
        host.idleFor(LivenessActivity.TIME_LIMIT - 1);
        assertTrue(host.top() instanceof LivenessActivity);
        hand(host.top(), 20);
        host.pump();

        assertEquals(2, host.activity.callbacks.size());
        JSONObject result = (JSONObject) host.activity.callbacks.get(1)[2];
        assertEquals(1, result.getInt("status"));
        assertEquals("验证成功", result.getString("message"));
        assertNotNull(jpeg(result.getString("payload")));
    }

    @Test
    public void framesThatDoNotChangeRunOutOfTime() throws Exception {
        Host host = openBehindTheLicence(1);
        hand(host.top(), 120);
        hand(host.top(), 125);
        // A full TIME_LIMIT with no passing frame ends the check with status 0, still carrying a
        // JPEG payload.
        host.idleFor(LivenessActivity.TIME_LIMIT);

        assertEquals(2, host.activity.callbacks.size());
        JSONObject result = (JSONObject) host.activity.callbacks.get(1)[2];
        assertEquals(0, result.getInt("status"));
        assertEquals("活体检测超时失败", result.getString("message"));
        assertNotNull(jpeg(result.getString("payload")));
    }
}
