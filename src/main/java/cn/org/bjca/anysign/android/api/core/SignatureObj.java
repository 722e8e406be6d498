/*
 * Extends SignDialogAttribute with the data of one signature. SignatureAPI keys it by index, hands
 * it to SignatureActivity and sends its SignRule, Signer, IsTSS and Points in the request.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

/**
 * A signature registered by its index: who signs, where, how its screen looks, and its track once signed.
 */
public class SignatureObj extends SignDialogAttribute {
    public int index;
    public SignRule SignRule;
    public Signer Signer;
    public boolean IsTSS;
    /**
     * Normal unless set; SuperSign selects the comment pages screen, as showCommentDialog sets it.
     */
    public SignInputType sign_dlg_type = SignInputType.Normal;
    public boolean openCamera;
    public boolean enableSignatureRecording;
    public Points Points;
    public String pointStrackString;

    public SignatureObj(int index, SignRule signRule, Signer signer) {
        this.index = index;
        this.SignRule = signRule;
        this.Signer = signer;
    }
}
