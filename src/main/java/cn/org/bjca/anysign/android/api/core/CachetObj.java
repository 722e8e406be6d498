/*
 * A plain holder of a seal id, its signer and a flag; SignatureAPI sends these in the request's
 * cachets list.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * A company seal, by its id, put on by a signer.
 */
public class CachetObj {
    public String tid;
    public Signer signer;
    public boolean IsTSS;

    public CachetObj(String tid, Signer signer) {
        this.tid = tid;
        this.signer = signer;
    }
}
