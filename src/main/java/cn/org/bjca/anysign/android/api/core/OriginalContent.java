/*
 * The document to sign; SignatureAPI refuses one with null or empty bytes and Base64-encodes the
 * bytes into the request.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * The document that is signed: its type, its bytes and its number.
 */
public class OriginalContent {
    public int contentType;
    public byte[] content;
    public String number;

    public OriginalContent(int contentType, byte[] content, String number) {
        this.contentType = contentType;
        this.content = content;
        this.number = number;
    }
}
