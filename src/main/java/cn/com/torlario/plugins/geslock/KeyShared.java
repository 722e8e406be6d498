/*
 * Stores and checks the gesture as MD5 text in a private preferences file. Only the digest is
 * kept, and each check hashes the drawn digits.
 */
package cn.com.torlario.plugins.geslock;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyShared {

    /**
     * 取已保存的手势（摘要），未设置时为 ""
     */
    public static String getSharedPreferencesKey(Context context) {
        return context.getSharedPreferences("initkey", Context.MODE_PRIVATE).getString("initkey", "");
    }

    /**
     * 保存手势的摘要
     */
    public static void setSharedPreferencesKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("initkey", Context.MODE_PRIVATE).edit();
        editor.putString("initkey", resultMD5(key));
        // commit writes before returning, so the new digest is stored by the time the modify
        // dialog reports success.
        editor.commit();
    }

    public static String resultMD5(String key) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so byte -1 gives ff; the 16 bytes make 32
                // characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
