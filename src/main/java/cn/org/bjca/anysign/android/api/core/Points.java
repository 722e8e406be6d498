/*
 * Filled by GenUtil.setEncodedTrackInfo, where signer gets only the signer's cardId and data is
 * never null.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * The track of a signature as it is packed: the "x,y,a,b" lines in Base64, their count, the pad's size.
 */
public class Points {
    public String signer;
    public int penColor;
    public String data;
    public int count;
    public int width;
    public int height;
}
