/*
 * Holds the file names, directory names and property keys shared by the configuration classes.
 * Keys with a section#name form name values read from the JSON config file, while the app_ keys
 * name values filled in from package data at startup. APPID_PREFIX and webappId are mutable and
 * are overwritten by YuAppConstantInitializer.init from the package name.
 */
package cn.com.torlario.constant;

/**
 * @实现功能 YU Apps配置文件key常量类
 */
public final class YUAppConstants {

    /**
     * 应用APPID前缀
     */
    public static String APPID_PREFIX = "cn.com.torlario";

    /**
     * Empty until YuAppConstantInitializer.init stores the last segment of the package name here.
     */
    public static String webappId = "";

    /**
     * 应用统一配置文件
     */
    public static final String YU_CONFIG = "yuconfig.json";

    /**
     * Web应用目录
     */
    public static final String WWW_DIR = "www/";

    /**
     * 应用目录
     */
    public static final String APPS_DIR = "apps/";

    /**
     * Keys from here down to APP_DEVICEID label properties set through YUConfiguration.setProperty
     * instead of read from the config file.
     */
    public static String APP_ID = "app_id";

    public static String APP_VERSION_CODE = "app_version_code";

    public static String APP_VERSION_NAME = "app_version_name";

    public static String APP_RES_MAJOR = "app_res_major";

    public static String APP_WEBAPP_ID = "app_webapp_id";

    public static String APP_TYPE = "app_type";

    public static String APP_DEVICEID = "meid_imei_pkName";

   


    /**
     * 完整性校验配置信息
     */
    public static final String integrityServerPath = "integrity#server-path";
    /**
     * Each key joins a JSON section name and a field name with "#", matching how
     * YUConfiguration.parseJson stores the values.
     */
    public static final String inUse = "integrity#in-use";
    public static final String miniType = "integrity#mini-type";

    /**
     * 版本更新配置信息
     */
    public static final String versionUpdEditionUrl = "version-upd#edition-url";
    /**
     * Holds the editionincr-url field of the version-upd section.
     */
    public static final String versionUpdEditionincrUrl = "version-upd#editionincr-url";

  

    /**
     * 推送配置信息
     */
    public static final String usepath = "usepath";
    /**
     * String constants grouped with the push settings.
     */
    public static final String PUSHER_XINGE = "PUSHER_XINGE";
    public static final String PUSHER_JPUSH = "PUSHER_JPUSH";
    public static final String PUSHER_YUPUSH = "PUSHER_YUPUSH";
    public static final String PUSHER_GETUI = "PUSHER_GETUI";

    /**键盘配置信息
     *
     */
    public static final String keyboardLicense = "YUAppConstants.keyboardLicense";


    /**
     * The private constructor keeps the class from being instantiated.
     */
    private YUAppConstants() {
    }
}
