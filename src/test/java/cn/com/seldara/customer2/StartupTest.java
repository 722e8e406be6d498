/*
 * Checks the configuration read during startup, and the warning toast shown once a second while
 * another package's activity is on top.
 */
package cn.com.seldara.customer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import cn.com.torlario.constant.YUAppConstants;
import cn.com.torlario.constant.YUConfiguration;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startupReadsYuconfigAndTheAppsIds() {
        // Building the Host is enough; the startup it runs is what fills the configuration.
        new Host();
        YUConfiguration config = YUConfiguration.getInstance(null, null);
        assertEquals("customer2", YUAppConstants.webappId);
        assertEquals("cn.com.seldara.customer2", config.getProperty(YUAppConstants.APP_ID));
        assertEquals("customer2", config.getProperty(YUAppConstants.APP_WEBAPP_ID));
        assertEquals("2.1.0", config.getProperty(YUAppConstants.APP_VERSION_NAME));
        assertEquals("2", config.getProperty(YUAppConstants.APP_RES_MAJOR));
        assertEquals("PUSHER_GETUI", config.getProperty(YUAppConstants.usepath));
        assertEquals("false", config.getProperty(YUAppConstants.inUse));
        assertEquals("", config.getProperty(YUAppConstants.keyboardLicense));
    }

    @Test
    public void antiHijackWarnsEachSecondOnlyWhileAnotherPackageIsOnTop() {
        Host host = new Host();
        // Three seconds with the app's own activity on top bring no toast.
        host.idleFor(3000);
        assertEquals(0, ShadowToast.shownToastCount());

        host.showTask(new ComponentName("com.example.other", "com.example.other.Overlay"));
        // One second after another package comes on top, the warning appears.
        host.idleFor(1000);
        assertEquals("用户界面被遮挡，小心劫持风险", ShadowToast.getTextOfLatestToast());
        host.idleFor(1000);
        // A second tick brings a second toast, one per second.
        assertEquals(2, ShadowToast.shownToastCount());

        host.showTask(host.activity.getComponentName());
        // With the app back on top, two more seconds add nothing.
        host.idleFor(2000);
        assertEquals(2, ShadowToast.shownToastCount());

        // The user backs out of the app: no task of its own is left, and the home screen is on top.
        host.showTask(new ComponentName("com.example.home", "com.example.home.Launcher"));
        // showTask leaves the task list as it was for another package, so it is emptied here by
        // hand; one more second then gives the third toast.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        host.idleFor(1000);
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
