/*
 * Opens a bank card scan screen on request from a web page and sends the scan result back to that
 * page as JSON. openBankCardScan keeps the webview, its activity and the callback id in fields,
 * registers a one-shot activity-result listener, then starts the scan activity. When the result
 * for request code 100 arrives with RESULT_OK, the listener builds a payload from the returned
 * extras and passes it to callbackJS, which wraps it with a status and message for the page.
 */
package cn.com.torlario.bankcardlib;

import android.app.Activity;
import android.content.Intent;

import com.megvii.demo.BankCardScanActivity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankcardPlugin extends StandardFeature {
    /**
     * Request code passed to startActivityForResult; the listener accepts only results carrying
     * this same value.
     */
    private static final int INTO_BANKCARDSCAN_PAGE =100;
    /**
     * Set on each openBankCardScan call; the callback reads this field, so a second scan started
     * before the first returns will answer under the newer id.
     */
    private  String  CallBackID;
    private  Activity activity;
    private  IWebview pIWebview ;


    //银行卡识别
    public void openBankCardScan(IWebview pWebview, JSONArray jsonArray) {
            pIWebview  = pWebview ;
            activity = pIWebview .getActivity();
            // Argument order from the page: index 0 is the callback id, 1 the debug flag, 2 the
            // all-card flag; the opt getters give "" or false when an entry is absent.
            CallBackID  = jsonArray.optString(0);
            boolean isDebuge = jsonArray.optBoolean(1);
            boolean isAllCard = jsonArray.optBoolean(2);
            // The listener is registered before the activity starts, so the result event cannot
            // arrive before anyone is listening.
            onActivityResult();
            Intent intent = new Intent(activity, BankCardScanActivity.class);
            intent.putExtra("key_isdebuge", isDebuge);
            intent.putExtra("key_isallcard", isAllCard);
            activity.startActivityForResult(intent, INTO_BANKCARDSCAN_PAGE);

    }


    //返回卡正反图结果
    private void onActivityResult() {
        final IApp app = pIWebview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener(){
            @Override
            public boolean onExecute(ISysEventListener.SysEventType eventType, Object args) {

                // The event arguments are read by position as request code, result code and result
                // intent.
                Object[] _args = (Object[]) args;
                int requestCode = (Integer) _args[0];
                int resultCode = (Integer) _args[1];
                Intent data = (Intent) _args[2];
                if (eventType == ISysEventListener.SysEventType.onActivityResult) {
                    // Unregistering on the first result event makes the listener one-shot, so each
                    // scan registers exactly one fresh listener.
                    app.unregisterSysEventListener(this, ISysEventListener.SysEventType.onActivityResult);
                    // Only a RESULT_OK result for this request code leads to a callback to the
                    // page.
                    if (requestCode == INTO_BANKCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
                        String filePath = data.getStringExtra("filePath");
                        String bankNum = data.getStringExtra("bankNum");
                        String confidence = data.getStringExtra("confidence");
                        try {
                            // The image file named by the filePath extra is turned into a string
                            // by FileUitl.encodeBase64File and sent as the image field.
                            String base64Img = FileUitl.encodeBase64File(filePath);
                            JSONObject payload = new JSONObject();
                            payload.put("image",base64Img);
                            payload.put("bankNum",bankNum);
                            payload.put("confidence",confidence);
                            // Status 1 with an empty message marks a successful scan.
                            callbackJS(1, "", payload);
                        } catch (FileNotFoundException exception) {
                            exception.printStackTrace();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                // Returning false from onExecute leaves the event unconsumed.
                return false;
            }

        }, ISysEventListener.SysEventType.onActivityResult);
    }



    //返回结果
    private void callbackJS(int status, String msg, JSONObject payload) {
        // The reply always has three keys: status, message and payload.
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("message", msg);
            result.put("payload", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pIWebview,CallBackID,result, JSUtil.OK,false);
    }
}
