/*
 * Gathers the app's package name, version code and version name at first use and publishes them
 * through YUConfiguration. getInit builds the singleton once, and init derives a major version
 * number from the version name and a webapp id from the package name. It writes the webapp id into
 * YUAppConstants before using it to load YUConfiguration, then adds six app properties to that
 * configuration.
 */
package cn.com.torlario.constant;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @实现功能 应用常量初始化类，此类封装了应用统一配置类的创建，以及启动程序时，为内部成员设置配置信息
 */
public class YuAppConstantInitializer {
    /**
     * Created lazily on first getInit with no locking.
     */
    private static YuAppConstantInitializer instance = null; //单实例

    private YUConfiguration inst = null; //应用统一配置类实例
    private String appId = null; //包名
    /**
     * Stays -1 when the version name is null, empty or the package lookup fails.
     */
    private Integer resMajor = -1; //当前的app主版本号
    private String webappId = null; //app的ID
    private Integer vCode = -1; //当前的app版本码
    private String vName = null; //当前的app版本名

    /**
     * 私有化构造方法，传入Context的引用
     */
    private YuAppConstantInitializer(Context context) {
        // The context passed to the first getInit call decides all stored values.
        init(context);
    }

    /**
     * 设置单实例，对外暴露的方法，获取单实例
     * @param context
     * @return
     */
    public static YuAppConstantInitializer getInit(Context context) {
        if (instance == null) {
            instance = new YuAppConstantInitializer(context);
        }
        return instance;
    }

    /**
     * 初始化相关参数
     * @param context
     */
    public void init(Context context) {
        //获取当前应用的包名
        appId = context.getPackageName();
        // Both version values come from the running app's own package info.
        try {
            //设置vCode
            vCode = context.getPackageManager().getPackageInfo(appId, 0).versionCode;
            //设置vName
            vName = context.getPackageManager().getPackageInfo(appId, 0).versionName;
            //设置主版本：主版本为版本名从0开始到第一个.之前的数字
            if (vName != null && vName.length() > 0) {
                // The part before the first dot is parsed: "2.3.1" gives 2.
                if (vName.indexOf(".") > 0) {
                    resMajor = Integer.parseInt(vName.substring(0, vName.indexOf(".")));
                } else {
                    // With no dot the whole name is parsed: "7" gives 7.
                    resMajor = Integer.parseInt(vName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup, vCode keeps -1 and vName stays null, but init goes on.
            e.printStackTrace();
        }

        /**
         *  获取YUAppConstants中的参数值
         *  获取appid前缀,如: cn.com.torlario
         *  获取APPID，如  cn.com.torlario.his
         *  截取webappId,如 his
         */
        YUAppConstants.APPID_PREFIX = appId.substring(0, appId.lastIndexOf("."));
        // For package "cn.com.torlario.his", the prefix becomes "cn.com.torlario" (15 characters),
        // found at index 0, so the substring starts at 0 + 15 + 1 = 16 and gives "his".
        webappId = appId.substring(appId.indexOf(YUAppConstants.APPID_PREFIX) + YUAppConstants.APPID_PREFIX.length()+1);

        // Stored before YUConfiguration is built, which uses the same id to find its file.
        YUAppConstants.webappId = webappId;
        //获取应用统一配置类的实例inst，并为其添加属性
        inst = YUConfiguration.getInstance(context, webappId);
        // These values are added to the same static map that already holds the file's settings.
        inst.setProperty(YUAppConstants.APP_ID, appId);
        inst.setProperty(YUAppConstants.APP_RES_MAJOR, String.valueOf(resMajor));
        inst.setProperty(YUAppConstants.APP_WEBAPP_ID, webappId);
        inst.setProperty(YUAppConstants.APP_VERSION_CODE, String.valueOf(vCode));
        inst.setProperty(YUAppConstants.APP_VERSION_NAME, vName);
        inst.setProperty(YUAppConstants.APP_TYPE, "apk");
    }
}
