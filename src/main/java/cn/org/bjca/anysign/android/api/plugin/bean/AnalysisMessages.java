/*
 * Static text for the photo-analysis screens: a waiting message, a no-face message, and retake and
 * confirm labels, all public and reassignable at run time.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

// 照片分析结果提示的文字内容配置
public final class AnalysisMessages
{
    public static String analyzingText = "正在分析图片，请稍候…";
    public static String noFaceText = "系统检测不到人脸图像或照片模糊，请重新拍照";
    public static String retakeText = "重拍";
    public static String confirmText = "确定";

    private static String cachedText;
    private static int mode = 1;

    /**
     * Accepts only the value 1; every other value returns false.
     */
    private static boolean checkMode(int value)
    {
        switch (value)
        {
            default:
                return false;
            case 1:
        }
        return true;
    }
}
