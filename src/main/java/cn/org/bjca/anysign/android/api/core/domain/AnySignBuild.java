package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 构建选项
 */
public final class AnySignBuild {

	/**
	 * true: 人脸检测直接使用系统的 FaceDetector；false: 使用 AnySignFaceDetector
	 */
	public static boolean useSysBuiltInFaceDetecion = false;

	/**
	 * 证书算法，SM2 或 RSA；SignatureAPI 创建时读取
	 */
	public static String Default_Cert_EncAlg = "RSA";
}
