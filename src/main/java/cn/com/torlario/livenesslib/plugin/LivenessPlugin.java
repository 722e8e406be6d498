/*
 * Exposes a JavaScript-callable face liveness check to a DCloud web view. The call first requests
 * a liveness license over the network on a background thread, then launches LivenessActivity if a
 * cached license is valid. The thread reports back through mHandler, and the activity's result
 * arrives through a system event listener. Both paths end by invoking the stored callback id on
 * the stored web view, so the fields set in netWorkWarranty are state shared by every later step,
 * and a second call before the first finishes overwrites them.
 */
package cn.com.torlario.livenesslib.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.torlario.livenesslib.LivenessActivity;
import cn.com.torlario.livenesslib.util.ConUtil;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivenessPlugin extends StandardFeature {
    private Activity activity;
    private IWebview pIWebview;
    private String CallBackID
            ;
    private int count ;
    private String tag= "LivenessPlugin";
    private static final int PAGE_INOT_LIVENESS = 100;

    public void openLiveness(IWebview pWebview, JSONArray jsonArray) {
        netWorkWarranty(pWebview,jsonArray);
    }

    private void netWorkWarranty(IWebview pWebview, JSONArray jsonArray) {
        pIWebview = pWebview;
        activity = pIWebview.getActivity();
        // optString and optInt return "" and 0 for missing arguments instead of throwing, so a
        // call with no count passes 0 to the activity as "num".
        CallBackID = jsonArray.optString(0);
        count = jsonArray.optInt(1);

        final String uuid = ConUtil.getUUIDString(activity);
        // The license request runs on a new thread, away from the caller's thread, and only posts
        // a message code back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(activity);
                LivenessLicenseManager manager1 = new LivenessLicenseManager(activity);
                manager.registerLicenseManager(manager1);
                manager.takeLicenseFromNetwork(uuid);

                // Success is judged only by whether a valid license is cached afterwards, so a
                // failed request with an earlier cached license still proceeds.
                if (manager1.checkCachedLicense() > 0){
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Bound to the Looper of the thread that creates the plugin. Code 1 starts the check and code
     * 2 reports the license failure with status 0.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                //联网授权完成
                liveness((JSONArray)msg.obj);
            } else if(msg.what == 2) {
                //联网授权失败
                JSONObject result = new JSONObject();
                try {
                    result.put("status", 0);
                    result.put("message", "联网授权失败！请检查网络或找服务商");
                    result.put("payload", "");
                    result.put("keepCallback", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pIWebview, CallBackID, result, JSUtil.OK, true);
            }
        };
    };

    private void liveness(JSONArray jsonArray) {
        final JSONObject result = new JSONObject();
        //监听页面调转返回
        final IApp app = pIWebview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType eventType, Object arg) {
                Object[] objects = (Object[]) arg;
                int requestCode = (int) objects[0];
                int resultCode = (int) objects[1];
                Intent data = (Intent) objects[2];
                if (eventType == SysEventType.onActivityResult) {
                    // Removing the listener on the first activity result keeps later results from
                    // firing this callback again. This happens even when the request code does not
                    // match.
                    app.unregisterSysEventListener(this,
                            SysEventType.onActivityResult);
                    String resultOBJ = null;
                    if (requestCode == PAGE_INOT_LIVENESS) {
                        resultOBJ = data.getExtras().getString("result");
                        try {
                            JSONObject resultData = new JSONObject(resultOBJ);
                            // A message starting with this prefix is reported as status 0, the
                            // same status used for a license failure. Any other message gets
                            // status 1.
                            if(((String)resultData.get("result")).startsWith("活体检测")){
                                result.put("status", 0);
                            }else{
                                result.put("status", 1);
                            };
                            result.put("message", resultData.get("result") );
                            result.put("payload", resultData.get("picData"));
                            result.put("keepCallback", "false");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(tag,e.toString());
                        }
                        JSUtil.execCallback(pIWebview, CallBackID, result,
                                JSUtil.OK, true);
                    }
                }
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);

        Intent intent = new Intent(activity,LivenessActivity.class);
        intent.putExtra("num",count);
        // Request code 100 is what lets the listener above recognise this activity's result.
        activity.startActivityForResult(intent, PAGE_INOT_LIVENESS);
    }
}
