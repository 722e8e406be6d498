/*
 * Test helpers that reach an activity's private camera field and the host's features map by
 * reflection, feed the camera one uniform preview frame, decode Base64 JPEG results and wait for
 * callbacks to arrive.
 */
package cn.com.torlario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;

import cn.com.seldara.customer2.Host;

import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/** Hands preview frames to the camera that a screen opened, and reads what comes back. */
public class CameraFrames {

    public static Camera camera(Activity activity) {
        // The activity must have a field named camera.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** Hands the screen's camera a preview frame (NV21) of one brightness. */
    public static void hand(Activity activity, int luma) {
        Camera.Size size = camera(activity).getParameters().getPreviewSize();
        // NV21 holds width×height luma bytes plus half as many chroma bytes; 640×480 gives 460800
        // bytes, the first 307200 of them luma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 makes the chroma neutral, so the frame is plain grey at the given brightness.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) luma);
        shadowOf(camera(activity)).invokePreviewCallback(frame);
    }

    /** The JPEG that the Base64 text holds; null when it is none. */
    public static Bitmap jpeg(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Only data beginning with the JPEG start marker FF D8 is decoded.
        return data.length > 2 && (data[0] & 255) == 0xFF && (data[1] & 255) == 0xD8
                ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /** Lets the background work post its answer, until the count of callbacks is reached. */
    public static JSONObject awaitCallback(Host host, int count) throws InterruptedException {
        // Waits up to 500 pumps of 10 ms; if the count is still not reached, the get below throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 500 && host.activity.callbacks.size() < count; i++) {
            Thread.sleep(10);
            host.pump();
        }
        return (JSONObject) host.activity.callbacks.get(count - 1)[2];
    }

    public static <T> T plugin(Host host, String feature) {
        // The unchecked cast fails only where the caller assigns the result; a missing feature
        // gives null.
        return (T) ReflectionHelpers.<java.util.Map<String, Object>>getField(host.activity, "features").get(feature);
    }
}
