/*
 * Mutable holder of a result code, an optional signature bitmap and an index, all set together by
 * the constructor.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * What a signing screen gives back; resultCode 0 is a taken signature.
 */
public class SignResult {
	public int resultCode;
	public Bitmap signature;
	public int signIndex;

	public SignResult(int resultCode, Bitmap signature, int signIndex) {
		this.resultCode = resultCode;
		this.signature = signature;
		this.signIndex = signIndex;
	}
}
