/*
 * Plain data holder that wraps an HWRInfo with id, version and key fields.
 */
package cn.org.bjca.anysign.android.api.core.ocr;

public class HWRRoot {
	public String userID;
	public String version;
	public String transID;
	public String serviceID;
	public String encKey;
	public HWRInfo hwrInfo;
}
