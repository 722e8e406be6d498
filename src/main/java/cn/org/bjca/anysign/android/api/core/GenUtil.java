/*
 * Fills a Points record from a signer, pen colour, raw track text and pad size;
 * getEncodedTrackInfo is the same fill on a new object.
 */
package cn.org.bjca.anysign.android.api.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Builds the packed track of a signature.
 */
public final class GenUtil {

    private GenUtil() {
    }

    public static Points getEncodedTrackInfo(Signer signer, int penColor, String track, int count, int width, int height) {
        Points points = new Points();
        setEncodedTrackInfo(signer, points, penColor, track, count, width, height);
        return points;
    }

    public static void setEncodedTrackInfo(Signer signer, Points points, int penColor, String track, int count, int width, int height) {
        // Only the signer's cardId is kept, and it is null when no signer is given.
        points.signer = signer == null ? null : signer.cardId;
        points.penColor = penColor;
        // A null track is encoded as the empty string, so data is never null here; NO_WRAP keeps
        // the Base64 on one line.
        points.data = Base64.encodeToString((track == null ? "" : track).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        points.count = count;
        points.width = width;
        points.height = height;
    }
}
