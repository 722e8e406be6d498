/*
 * Only a finished signature carries a SignResult; cancel and dismiss only report which signature
 * was open, by index and SignatureType.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * Hears how a signing screen ends: a result, a cancel, or a dismiss.
 */
public interface OnSignatureResultListener {

	void onSignResult(SignResult signResult);

	void onCancel(int signatureIndex, SignatureType signatureType);

	void onDismiss(int signatureIndex, SignatureType signatureType);
}
