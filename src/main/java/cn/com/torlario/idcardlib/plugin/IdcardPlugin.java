/*
 * Checks a scan license over the network, then opens an ID card scan screen and sends the scan
 * result back to the calling web page. openIdcardScan saves the webview, activity and callback id,
 * then runs the license request on a new thread. That thread posts message 1 or 2 to mHandler,
 * which either starts the scan through cardScan or reports a license failure to the page. cardScan
 * registers a one-shot activity-result listener before starting the scan activity, and the
 * listener answers the page with the side and images from the returned extras.
 */
package cn.com.torlario.idcardlib.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.torlario.idcardlib.IDCardScanActivity;
import cn.com.torlario.idcardlib.util.Util;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The callback id, activity and webview are fields read by both the handler and the result
 * listener, so each call replaces them.
 */
public class IdcardPlugin extends StandardFeature {
    //扫描标志
    private static final int INTO_IDCARDSCAN_PAGE = 100;

    private String CallBackID;
    private Activity activity;
    private IWebview pIWebview;

    //点击启动类，打开证件照识别接口
    public void openIdcardScan(IWebview pWebview, JSONArray jsonArray) {
        netWorkWarranty(pWebview, jsonArray);//实现
    }

    /**
     * 联网授权：授权成功后通过 cardScan(jsonArray) 进行证件扫描，
     * 授权失败则向js回调失败信息
     *
     * @param
     */
    private void netWorkWarranty(IWebview pWebview, JSONArray jsonArray) {
        pIWebview = pWebview;
        activity = pIWebview.getActivity();
        // Index 0 of the page's arguments is the callback id; cardScan later reads indexes 1 and 2
        // from the same array.
        CallBackID = jsonArray.optString(0); //获取js传入的回调函数
        // The device id string is read on the calling thread and used by the worker thread for the
        // license request.
        final String uuid = Util.getUUIDString(activity);
        // The network license request runs on a worker thread; its outcome reaches mHandler as a
        // message.
        new Thread(new Runnable() {
            public void run() {
                Manager manager = new Manager(activity);
                IDCardQualityLicenseManager idCardLicenseManager
                        = new IDCardQualityLicenseManager(activity);
                manager.registerLicenseManager(idCardLicenseManager);
                manager.takeLicenseFromNetwork(uuid);
                manager.getContext(uuid);

                //检查缓存的授权是否有效
                if (idCardLicenseManager.checkCachedLicense() > 0) {
                    //授权成功，进入证件扫描
                    Message msg = mHandler.obtainMessage();  //利用Handler传递参数
                    msg.what = 1;
                    // The original argument array travels in the message so cardScan can read the
                    // side and orientation flags.
                    msg.obj = jsonArray;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();  //利用Handler传递参数
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }


    /**
     * Created with no Looper argument, so handleMessage runs on the thread that constructed this
     * plugin, not on the worker thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                cardScan((JSONArray) msg.obj);//实现id的扫描
            } else if (msg.what == 2) {
                // License failure reply: status 0, a message for the user, an empty payload.
                JSONObject result = new JSONObject();
                try {
                    result.put("status", 0);
                    result.put("message", "联网授权失败！请检查网络或找服务商");
                    result.put("payload", "");
                    result.put("keepCallback","false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pIWebview,CallBackID,result, JSUtil.OK,true);
            }
        }

        ;
    };

	
	 /*********以下是身份证扫描的主要方法*********/

    /**
     * 打开证件扫描页面，并在返回结果时向js回调扫描结果
     */
    private void cardScan(JSONArray jsonArray) {
        // Index 1 is the requested side and index 2 the vertical flag; optInt and optBoolean give
        // 0 and false when absent.
        int side = jsonArray.optInt(1);
        boolean isVertical = jsonArray.optBoolean(2);

        // Registered before the scan activity starts so its result event is not missed.
        final IApp app = pIWebview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(ISysEventListener.SysEventType eventType, Object args) {
                Object[] _args = (Object[]) args;
                int requestCode = (Integer) _args[0];
                int resultCode = (Integer) _args[1];
                Intent data = (Intent) _args[2];
                if (eventType == ISysEventListener.SysEventType.onActivityResult) {
                    // Removing the listener on the first result event keeps it one-shot for this
                    // scan.
                    app.unregisterSysEventListener(this, ISysEventListener.SysEventType.onActivityResult);
                    // A scan that ends without RESULT_OK (backed out, or closed with no data) answers
                    // status 0 and no images; the side is 0 when no data came back.
                    if (requestCode == INTO_IDCARDSCAN_PAGE) {
                        // An empty Bundle stands in when no intent or extras came back, so the
                        // getters below return 0 and null.
                        Bundle bundle = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
                        JSONObject result = new JSONObject();
                        try {
                            // Any result code other than RESULT_OK reports status 0.
                            result.put("status", resultCode == Activity.RESULT_OK ? 1 : 0);
                            // The side returned by the scan screen is sent as the message field.
                            int side = bundle.getInt("side");
                            result.put("message", side);
                            JSONObject payload = new JSONObject();
                            String idcardImg = bundle.getString("idcardImg");
                            payload.put("picOne", idcardImg);
                            // Side 0 also includes the portrait image as picTwo; with an empty
                            // bundle, side is 0 and both images are null.
                            if (side == 0) {
                                String portraitImg = bundle.getString("portraitImg");
                                payload.put("picTwo", portraitImg);
                            }
                            result.put("payload", payload);
                            result.put("keepCallback","false");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        JSUtil.execCallback(pIWebview,CallBackID,result, JSUtil.OK,true);
                    }
                }
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);

        // The requested side and orientation go to the scan screen as extras.
        Intent intent = new Intent(activity, IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("isvertical", isVertical);
        activity.startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
    }


}
