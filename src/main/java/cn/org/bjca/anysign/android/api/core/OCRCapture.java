/*
 * Public fields only; SignatureAPI.startOCR keeps an instance only when HWRClient.isUsable accepts
 * it.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * Settings of the handwriting recognition: the text to match and the server that recognises it.
 */
public class OCRCapture {
    public String text;
    public String IPAdress;
    public String appID;
    public int count;
    public int resolution;
    public String serviceID;
}
