/*
 * Plain data holder with public fields and no behaviour, nested in HWRRoot as its hwrInfo field.
 */
package cn.org.bjca.anysign.android.api.core.ocr;

public class HWRInfo {
    public int hwrNum;
    public int type;
    public String lang;
    public String[] strokes;
    public String text;
    public int similar;
}
