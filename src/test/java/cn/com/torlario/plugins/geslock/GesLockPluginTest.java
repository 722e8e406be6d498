/*
 * Robolectric tests for the gesture-lock plug-in. Create, open, modify and clear are called
 * through host.call. Patterns are drawn as touch events on the gestureLockView inside the
 * DialogFragment found by its tag. Each test then checks the dialog's text, the callbacks and the
 * digest that KeyShared keeps. A pattern is the string of its point numbers, so drawing 0, 1, 2, 5
 * matches a key saved from "0125". boot makes a fresh Host for each test, so callbacks start
 * empty.
 */
package cn.com.torlario.plugins.geslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.seldara.customer2.Host;
import cn.com.seldara.customer2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** In the graphics mode of HandWritingPluginTest, so that both load license_jni in one sandbox. */
@RunWith(RobolectricTestRunner.class)
public class GesLockPluginTest {
    private Host host;

    @Before
    public void boot() {
        host = new Host();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Draws a pattern through the given points (0-8, row by row) on the dialog's lock view; gives the dialog's text. */
    private String draw(String tag, int... points) {
        View view = dialog(tag).getView();
        View lock = view.findViewById(R.id.gestureLockView);
        // Points sit on a 3 by 3 grid of square cells centred in the view; a cell is a third of
        // the shorter side.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (int p : points) {
            // With a 300 by 450 view the cell is 100, and point 5 (column 2, row 1) lands at x = 0
            // + 2.5 * 100 = 250 and y = 75 + 1.5 * 100 = 225.
            x = (lock.getWidth() - 3 * cell) / 2 + (p % 3 + 0.5f) * cell;
            y = (lock.getHeight() - 3 * cell) / 2 + (p / 3 + 0.5f) * cell;
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Only the first point is a down and the rest are moves; the up repeats the last
            // position, so the pattern ends there.
            action = MotionEvent.ACTION_MOVE;
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // pump runs what the lock posts before the prompt text is read.
        host.pump();
        return ((TextView) view.findViewById(R.id.textview)).getText().toString();
    }

    private String payload(int index) throws Exception {
        return ((JSONObject) host.activity.callbacks.get(index)[2]).getString("payload");
    }

    private String saved() {
        // The stored value; comparing it with resultMD5 shows that a digest is kept, not the
        // digits.
        return KeyShared.getSharedPreferencesKey(host.activity);
    }

    @Test
    public void createSavesTheDigestOfAPatternDrawnTwiceAlike() throws Exception {
        host.call("GesLockPlugin", "createGestureLock", "[\"cb1\"]");
        // The call alone shows no "Ges" dialog here, so the test shows a GestureDialog itself and
        // collects its results.
        assertNull(dialog("Ges"));
        GestureDialog gesture = new GestureDialog();
        gesture.show(host.activity.getFragmentManager(), "Ges");
        List<Boolean> results = new ArrayList<Boolean>();
        gesture.setOnResult(results::add);
        host.pump();
        // Three points are too few and do not count as a first drawing; a valid four-point drawing
        // then asks for the second one.
        assertEquals("个数必须大于或等于4个", draw("Ges", 0, 1, 2));
        assertEquals("再次绘制", draw("Ges", 0, 1, 2, 5));
        // A differing second drawing is refused and nothing is saved, but the first drawing is
        // kept, so drawing 0125 again succeeds.
        assertEquals("两次不一样，请重新绘制", draw("Ges", 0, 3, 6, 7));
        assertEquals("", saved());
        assertEquals("绘制成功", draw("Ges", 0, 1, 2, 5));
        // Only the success reports true; each refusal reports false.
        assertEquals(Arrays.asList(false, false, false, true), results);
        assertEquals(KeyShared.resultMD5("0125"), saved());
        assertNull(dialog("Ges"));

        host.call("GesLockPlugin", "createGestureLock", "[\"cb2\"]");
        // With a gesture already saved, create shows only a toast and sends no callback.
        assertEquals("您之前已经设置手势了", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity.callbacks.isEmpty());
    }

    @Test
    public void openUnlocksOnlyWithTheSavedPattern() throws Exception {
        host.call("GesLockPlugin", "openGestureLock", "[\"cb1\"]");
        assertEquals("您还未设置手势", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("Check"));

        // Stores the gesture directly, so open has something to check against.
        KeyShared.setSharedPreferencesKey(host.activity, "0125");
        host.call("GesLockPlugin", "openGestureLock", "[\"cb2\"]");
        // A wrong pattern sends a failure callback at once and uses up one of five tries; the
        // right pattern then sends success and closes the dialog.
        assertEquals("密码错误！您还有4次机会", draw("Check", 0, 3, 6, 7));
        assertEquals("解锁失败", payload(0));
        draw("Check", 0, 1, 2, 5);
        assertEquals("解锁成功", payload(1));
        assertNull(dialog("Check"));
    }

    @Test
    public void openClosesAfterFiveWrongPatterns() throws Exception {
        KeyShared.setSharedPreferencesKey(host.activity, "0125");
        host.call("GesLockPlugin", "openGestureLock", "[\"cb1\"]");
        for (int left = 4; left > 0; left--) {
            // A single point counts as a wrong attempt; the tries left fall from 4 to 1, and the
            // fifth wrong drawing closes the dialog with a failure callback.
            assertEquals("密码错误！您还有" + left + "次机会", draw("Check", 4));
        }
        draw("Check", 4);
        assertNull(dialog("Check"));
        assertEquals("解锁失败", payload(host.activity.callbacks.size() - 1));
    }

    @Test
    public void modifyReplacesTheGestureOnlyAfterTheOldOne() throws Exception {
        KeyShared.setSharedPreferencesKey(host.activity, "0125");
        host.call("GesLockPlugin", "modifyGestureLock", "[\"cb1\"]");
        // The old gesture must be drawn first: a wrong one costs a try, and the right one moves on
        // to the new pattern, which is then drawn twice.
        assertEquals("密码错误！您还有4次机会", draw("Modify", 6, 7, 8, 5));
        assertEquals("请绘制新手势密码", draw("Modify", 0, 1, 2, 5));
        assertEquals("再次绘制", draw("Modify", 6, 7, 8, 5));
        // Until the new pattern is confirmed, the old digest stays saved.
        assertEquals(KeyShared.resultMD5("0125"), saved());
        draw("Modify", 6, 7, 8, 5);
        assertEquals(KeyShared.resultMD5("6785"), saved());
        assertEquals("修改成功", payload(0));
        // Only the final success sends a callback; unlike open, a wrong old pattern during modify
        // sends none.
        assertEquals(1, host.activity.callbacks.size());
        assertNull(dialog("Modify"));
    }

    @Test
    public void modifyFailsAfterFiveWrongOldPatterns() throws Exception {
        KeyShared.setSharedPreferencesKey(host.activity, "0125");
        host.call("GesLockPlugin", "modifyGestureLock", "[\"cb1\"]");
        for (int i = 0; i < 5; i++) {
            draw("Modify", 6, 7, 8, 5);
        }
        // After five wrong old patterns, modify reports failure, keeps the old digest and closes.
        assertEquals("修改失败", payload(0));
        assertEquals(KeyShared.resultMD5("0125"), saved());
        assertNull(dialog("Modify"));
    }

    @Test
    public void clearEmptiesTheSavedGesture() throws Exception {
        KeyShared.setSharedPreferencesKey(host.activity, "0125");
        host.call("GesLockPlugin", "clearGestureLock", "[\"cb1\"]");
        assertEquals("", saved());
        assertEquals("清除", payload(0));
    }
}
