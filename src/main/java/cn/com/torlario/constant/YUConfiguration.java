/*
 * Loads the app's JSON configuration from assets once and serves its values as string properties.
 * The first getInstance call builds the singleton, whose constructor reads
 * apps/<webappId>/www/yuconfig.json, copies seven fields into a static map, and ends the process
 * if anything in that step throws. After that, getProperty and setProperty read and write the same
 * map, so values added later by YuAppConstantInitializer sit alongside the file's values.
 */
package cn.com.torlario.constant;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @实现功能 YU应用配置文件解析类
 */
public class YUConfiguration {

    /**
     * Created lazily with no locking, so two threads calling getInstance at the same time could
     * each build one.
     */
    private static YUConfiguration instance;
    /**
     * Static and shared by every instance; it holds both parsed file values and properties added
     * through setProperty.
     */
    private static Map<String, Object> _PROPERTIES = new HashMap<String, Object>();

    /**
     *  构造方法：创建应用统一配置类实例
     * @param context
     * @param webappId
     */
    private YUConfiguration(Context context, String webappId) {

        // Any exception here, including a missing asset or a missing JSON key, leads to the
        // process exiting with status 0.
        try {
            //解析配置文件yuconfig.json
            parseJson(context, webappId);
        } catch (Exception e) {
            //启动程序时，为了确保系统文件的完整性，如果有文件解析之类的异常发生，会直接退出程序
            Log.e("YUConfiguration", e.getLocalizedMessage());
            Toast.makeText(context, "系统文件不完整", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }

    /**
     *  对外暴露的方法，返回一个YUConfiguration实例
     * @param context
     * @param webappId
     * @return
     */
    public static YUConfiguration getInstance(Context context, String webappId) {

        // Only the webappId of the first call is used; later calls return the same instance
        // without reading the file again.
        if (instance == null) {
            instance = new YUConfiguration(context, webappId);
        }
        return instance;
    }

    /**
     *  根据key获取内部_Properties对应的value
     * @param property
     *
     * @return
     */
    public String getProperty(String property) {

        // Returns null for a key that was never stored; a non-String value under the key would
        // make the cast throw ClassCastException.
        return (_PROPERTIES.containsKey(property)) ? (String) _PROPERTIES.get(property) : null;
    }

    /**
     *  为内部的_Properties设置一个key和value
     * @param property
     * @param value
     */
    public void setProperty(String property, String value) {
        // A key that is already present is overwritten.
        _PROPERTIES.put(property, value);
    }

    /**
     *  解析应用统一配置文件yuconfig.json
     * @param context
     * @param webappId
     * @throws IOException
     * @throws JSONException
     */
    private void parseJson(Context context, String webappId) throws IOException, JSONException {
        //应用统一配置文件路径
        StringBuilder yuConfig = new StringBuilder(YUAppConstants.APPS_DIR).append(webappId).append("/").append(YUAppConstants.WWW_DIR).append(YUAppConstants.YU_CONFIG);
        //获取yuconfig.json文件的输入流
        InputStream inputStream = context.getResources().getAssets().open(yuConfig.toString());
        // The whole file is buffered in memory before parsing, because JSONObject needs the
        // complete text.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        //将流循环读取到一个字节缓冲中，读完再整体解码
        for (int n; (n = inputStream.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        // The stream is closed only after a read that finishes without throwing.
        inputStream.close();
        //将该字符串构建一个JSONObject对象
        JSONObject jsonObject = new JSONObject(out.toString());

        //////////////解析配置文件/////////
        //获取各个模块的JSONObject对象
        JSONObject integrity = jsonObject.getJSONObject("integrity");
        // getJSONObject throws JSONException when a section is missing, which makes the
        // constructor end the process.
        JSONObject version_upd = jsonObject.getJSONObject("version-upd");
        JSONObject push = jsonObject.getJSONObject("push");
        JSONObject keyboard = jsonObject.getJSONObject("keyboard");

        ////////////获取各个配置信息值////////////////
        //完整性校验
        String serverPath = integrity.getString("server-path");
        // getString also throws when a field is absent, so all seven fields must be present in the
        // file.
        String inUse = integrity.getString("in-use");
        String miniType = integrity.getString("mini-type");
        //版本更新
        String editionPath = version_upd.getString("edition-url");//最新版本地址
        String editionincrPath = version_upd.getString("editionincr-url");//更新文件下载地址
        //推送
        String useputh = push.getString("usepush");//推送配置信息
        //键盘
        String keyboardLicense = keyboard.getString("keyboard-license");

        //存放这7个配置值
        _PROPERTIES.put(YUAppConstants.integrityServerPath, serverPath);
        // Each value is stored under its section#field key from YUAppConstants.
        _PROPERTIES.put(YUAppConstants.inUse, inUse);
        _PROPERTIES.put(YUAppConstants.miniType, miniType);

        _PROPERTIES.put(YUAppConstants.versionUpdEditionUrl, editionPath);
        _PROPERTIES.put(YUAppConstants.versionUpdEditionincrUrl, editionincrPath);

        // The push section's usepush field is stored under the key usepath.
        _PROPERTIES.put(YUAppConstants.usepath, useputh);

        _PROPERTIES.put(YUAppConstants.keyboardLicense, keyboardLicense);
    }
}
