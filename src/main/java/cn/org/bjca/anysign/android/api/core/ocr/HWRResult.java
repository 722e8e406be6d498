/*
 * Plain data holder for a transaction id, error code and result strings.
 */
package cn.org.bjca.anysign.android.api.core.ocr;

public class HWRResult {
	public String transID;
	public String errCode;
	public String[] result;
}
