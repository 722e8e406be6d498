package cn.com.torlario.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class ConUtil {

    /**
     * The device's id for the licence request: made once, then kept in the app's preferences.
     */
    public static String getUUIDString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("livenesslib", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * A camera preview frame (NV21) as a colour bitmap.
     */
    public static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int l = data[y * width + x] & 255;
                int v = (data[uv] & 255) - 128;
                int u = (data[uv + 1] & 255) - 128;
                colors[y * width + x] = Color.rgb(clamp(l + 1.402f * v), clamp(l - 0.344f * u - 0.714f * v),
                        clamp(l + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, (int) c));
    }

    /**
     * The bitmap as Base64 text of a JPEG.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
