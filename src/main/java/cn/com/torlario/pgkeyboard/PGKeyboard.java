/*
 * Gives a web page a secure keyboard for each field id. Each open method records the cipher type
 * and checks that the keys it needs are in the argument array. If a key is missing, it answers at
 * once with a message 0 callback; otherwise it hands off to basicInit, which creates and
 * configures the field in PassGuardManager once and starts it on every call. A FieldWatcher on
 * each new field sends the text and, when the field is not empty, a ciphertext to the callback
 * stored for that id in callBackIDs. The fields activity, iWebview, id, type and result are shared
 * and overwritten by each call.
 */
package cn.com.torlario.pgkeyboard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.com.torlario.constant.YUAppConstants;
import cn.com.torlario.constant.YUConfiguration;
import cn.passguard.PassGuardEdit;
import cn.passguard.doAction;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGKeyboard extends StandardFeature {
    private Activity activity;
    /**
     * Callback id of the latest open call, taken from argument 0 of its array.
     */
    private String CallBackID;
    /**
     * Field id of the latest open or clear call; a FieldWatcher copies it when built, so later
     * calls don't change which field that watcher reports.
     */
    private String id;
    boolean isNumber;
    /**
     * One response object shared by every open call and every text change; each of them replaces
     * it.
     */
    private JSONObject result;
    /**
     * Cipher chosen by the latest open call; FieldWatcher copies it when built.
     */
    private Type type;
    private WebView mWebView;

    private IWebview iWebview;
    private PassGuardManager passGuardManager = null;
    /**
     * Maps field id to the callback id of that field's latest opening; opening the same id again
     * overwrites the entry, so the existing watcher then reports to the new callback.
     */
    private final HashMap<String, String> callBackIDs = new HashMap<String, String>();

    /**
     * Selects which ciphertext getter afterTextChanged calls.
     */
    private enum Type {
        MD5, AES, RSAAES, SM2, SM3, SM4
    }

    static {
        // Loads the native PassGuard library when the class is first used, before any keyboard
        // method runs.
        System.loadLibrary("PassGuard");
    }

    /**
     * MD5 needs no key, so all three key arguments are null and basicInit skips every key setter.
     */
    public String openMD5Keyboard(IWebview pWebview, JSONArray array) {
        result = new JSONObject();
        type = Type.MD5;
        basicInit(pWebview, array, null, null, null);
        return null;
    }


    public String openAESKeyboard(IWebview pWebview, JSONArray array) {
        result = new JSONObject();
        type = Type.AES;
        // Read here as well so that the early callback below has an id before basicInit runs.
        CallBackID = array.optString(0);
        // Index 10 holds the cipher key; a missing entry becomes the empty string, which
        // TextUtils.isEmpty rejects just like null.
        String en_key = array.optString(10, "");
        if (TextUtils.isEmpty(en_key)) {
            try {
                result.put("status", true);
                result.put("message", "0");
                result.put("payload", "无加密因子");
                // On this path no keyboard is created; the page gets message 0 with the
                // missing-input text as payload.
                JSUtil.execCallback(pWebview, CallBackID, result, JSUtil.OK, true);
            } catch (JSONException e) {
                Log.i("", "" + e);
            }
        } else {
            basicInit(pWebview, array, en_key, null, null);
        }
        return null;
    }

    public String openRSAAESKeyboard(IWebview pWebview, JSONArray array) {
        result = new JSONObject();
        type = Type.RSAAES;
        CallBackID = array.optString(0);
        String en_key = array.optString(10, "");
        String public_key = array.optString(11, "");
        // Both the key at index 10 and the public key at index 11 must be present; if either is
        // missing, the call ends here.
        if (TextUtils.isEmpty(en_key) || TextUtils.isEmpty(public_key)) {
            try {
                result.put("status", true);
                result.put("message", "0");
                result.put("payload", "无加密因子和RSA加密公钥");
                JSUtil.execCallback(pWebview, CallBackID, result, JSUtil.OK, true);
            } catch (JSONException e) {
                Log.i("", "" + e);
            }
        } else {
            // The public key goes in basicInit's public_key slot, so setPublicKey receives it.
            basicInit(pWebview, array, en_key, public_key, null);
        }
        return null;
    }


    public String openSM2Keyboard(IWebview pWebview, JSONArray array) {
        result = new JSONObject();
        type = Type.SM2;
        CallBackID = array.optString(0);
        String en_key = array.optString(10, "");
        String publicKey = array.optString(11, "");
        // Uses the same indices as the RSA variant, but the key at index 11 is passed in
        // basicInit's eccKey slot.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(en_key)) {
            try {
                result.put("status", true);
                result.put("message", "0");
                result.put("payload", "无加密因子和SM2公钥");
                JSUtil.execCallback(pWebview, CallBackID, result, JSUtil.OK, true);
            } catch (JSONException e) {
                Log.i("", "" + e);
            }
        } else {
            basicInit(pWebview, array, en_key, null, publicKey);
        }
        return null;
    }

    /**
     * Like the AES variant, only the key at index 10 is required.
     */
    public String openSM4Keyboard(IWebview pWebview, JSONArray array) {
        result = new JSONObject();
        type = Type.SM4;
        CallBackID = array.optString(0);
        String en_key = array.optString(10, "");
        if (TextUtils.isEmpty(en_key)) {
            try {
                result.put("status", true);
                result.put("message", "0");
                result.put("payload", "无加密因子");
                JSUtil.execCallback(pWebview, CallBackID, result, JSUtil.OK, true);
            } catch (JSONException e) {
                Log.i("", "" + e);
            }
        } else {
            basicInit(pWebview, array, en_key, null, null);
        }
        return null;
    }

    /**
     * Argument layout: 0 callback id, 1 field id, 2 number pad, 3 reorder value (default 0), 4 max
     * length (default 100), 5 always show, 6 watch outside (default true), 7 button press (default
     * true), 8 match regex, 9 input regex. Configuration runs only for a field id the manager
     * doesn't have yet. For a known id, the field is only started again, and the options in this
     * array are not applied.
     */
    private void basicInit(IWebview pWebview, JSONArray array, String en_key, String public_key, String eccKey) {
        LogUtil.e("=====initPGkeyBoard");

        activity = pWebview.getActivity();
        iWebview = pWebview;
        // 取出回调 id
        CallBackID = array.optString(0);
        // 与键盘组件 id
        id = array.optString(1);
        // Stored before the existence check, so reopening an existing id sends that field's
        // existing watcher output to this call's callback.
        callBackIDs.put(id, CallBackID);
        isNumber = array.optBoolean(2, false);
        int num = array.optInt(3, 0);
        int maxlength = array.optInt(4, 100);
        boolean show = array.optBoolean(5, false);
        boolean recognition = array.optBoolean(6, true);
        boolean btnpress = array.optBoolean(7, true);  //按钮动画
        String m_match_regex = array.optString(8); //匹配输入类型
        String m_input_regex = array.optString(9); //输入限制正则
        // The licence comes from app configuration and is set on every call, before the manager is
        // fetched or any field is created.
        String licence = YUConfiguration.getInstance(activity, YUAppConstants.webappId).getProperty("YUAppConstants.keyboardLicense");
        PassGuardEdit.setLicense(licence);
        passGuardManager = PassGuardManager.getInstance(activity);
        // A new back-key listener is registered on every call, including repeat openings of an
        // existing id.
        addSysEventLinster(pWebview, array);
        if (!passGuardManager.hasPassGuard(id)) {
            LogUtil.e("newPassGuard");
            passGuardManager.newPassGuard(id);
            passGuardManager.setButtonPress(id, btnpress);
            passGuardManager.setButtonPressAnim(id, true);
            passGuardManager.EditTextAlwaysShow(id, show);
            passGuardManager.setMaxLength(id, maxlength);
            passGuardManager.useNumberPad(id, isNumber);
            passGuardManager.setReorder(id, num); //随机安全键盘
            passGuardManager.setWatchOutside(id, recognition);
            // Each optional setting is applied only when non-empty; for example, an MD5 field
            // receives no key at all.
            if (!TextUtils.isEmpty(en_key)) {
                passGuardManager.setCipherKey(id, en_key);  //随机加密因子
            }
            if (!TextUtils.isEmpty(public_key)) {
                passGuardManager.setPublicKey(id, public_key); //RSA公钥
            }
            if (!TextUtils.isEmpty(eccKey)) {
                passGuardManager.setEccKey(id, eccKey);
            }
            if (!TextUtils.isEmpty(m_match_regex)) {
                passGuardManager.setMatchRegex(id, m_match_regex);
            }
            if (!TextUtils.isEmpty(m_input_regex)) {
                passGuardManager.setInputRegex(id, m_input_regex);
            }
            // Fetches the newly created edit directly from the manager's map by id.
            PassGuardEdit pEdit = passGuardManager.manager.get(id);
            // One action serves both show and hide; it calls isKeyBoardShowing to tell which event
            // fired, and only logs.
            doAction action = new doAction() {
                public void doActionFunction() {
                    if (pEdit.isKeyBoardShowing()) {
                        int height = pEdit.getKeyboardHeight();
                        LogUtil.e("高度为：" + height);
                        LogUtil.e("KeyBoardShow");

                    } else {
                        LogUtil.e("KeyBoardHide");
                    }
                }
            };
            pEdit.setKeyBoardHideAction(action);
            pEdit.setKeyBoardShowAction(action);
            // Built after this call has set id and type, so the watcher keeps this field's id and
            // cipher type.
            pEdit.addTextChangedListener(new FieldWatcher());
            LogUtil.e("id==" + id);
            // Initialisation runs once per id, after every setting above is in place.
            passGuardManager.initPassGuardKeyBoard(id);
        }
        // Runs for new and existing fields alike.
        passGuardManager.StartPassGuardKeyBoard(id);
    }

    private void addSysEventLinster(final IWebview pWebview, JSONArray array) {
        final IApp _app = pWebview.obtainFrameView().obtainApp();
        // Captured by each listener, so its back-key handling acts on the id of the opening that
        // registered it, even after the shared id field changes.
        final String id = array.optString(1);
        _app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType pEventType, Object pArgs) {
                // Treats the first element of the event arguments as the key code; this runs for
                // every key-up, not only back.
                Object[] _args = (Object[]) pArgs;
                int keyCode = (int) _args[0];
                LogUtil.e("keyCode=" + keyCode);
                if (pEventType == SysEventType.onKeyUp && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Removed on the first back press whatever happens next, so each registration
                    // handles exactly one back press.
                    _app.unregisterSysEventListener(this, SysEventType.onKeyUp);
                    LogUtil.e("返回键");
                    // 处理返回键：键盘显示时只隐藏键盘并消费事件
                    if (passGuardManager.hasKeyBoardShowing()) {
                        passGuardManager.StopPassGuardKeyBoardAll();//隐藏实时键盘组件
                        return true;
                    }
                    // If no keyboard is showing, the field is destroyed and false is returned, so
                    // the press is not reported as consumed.
                    passGuardManager.destory(id);
                }
                return false;
            }
        }, ISysEventListener.SysEventType.onKeyUp);
    }

    /**
     * Does nothing until an open call has created the manager. Otherwise it hides any showing
     * keyboard first, then calls clearAllKeyboard.
     */
    public void hideKeyboard(IWebview pWebview, JSONArray array) {
        LogUtil.e("hideKeyboard隐藏键盘");
        if (passGuardManager == null) {
            return;
        }
        if (passGuardManager.hasKeyBoardShowing()) {
            passGuardManager.StopPassGuardKeyBoardAll();
        }
        passGuardManager.clearAllKeyboard();
    }

    public void clearKeyboard(IWebview pWebview, JSONArray array) {
        LogUtil.e("clearKeyboard清除键盘");
        // Here argument 0 is the field id, not a callback id as in the open methods.
        id = array.optString(0);
        if (passGuardManager == null) {
            return;
        }
        if (passGuardManager.hasPassGuard(id)) {
            passGuardManager.clear(id);
        }
        // Runs even when the id has no field, so every keyboard is hidden either way.
        passGuardManager.StopPassGuardKeyBoardAll();//隐藏实时键盘组件
    }

    public boolean checkMatch(IWebview pWebview, JSONArray array) {
        String id = array.optString(0);
        // Returns false when no manager exists yet or the id has no field; only when both exist is
        // the manager's checkMatch consulted.
        return passGuardManager != null && passGuardManager.hasPassGuard(id) && passGuardManager.checkMatch(id);

    }

    /** One field's watcher: its text and cipher go to the callback of the field's latest opening. */
    private class FieldWatcher implements TextWatcher {
        /**
         * Copied at construction; later open calls rewrite the outer id and type, but this watcher
         * keeps its own.
         */
        private final String id = PGKeyboard.this.id;
        private final Type type = PGKeyboard.this.type;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Replaces the shared outer result on every text change instead of using a local
            // object.
            result = new JSONObject();
            JSONObject payloadObject = new JSONObject();
            try {
                payloadObject.put("text", passGuardManager.getText(id));
                // When the field is empty, the payload has a text entry but no cipherText key, for
                // example after the last character is deleted.
                if (passGuardManager.getLength(id) != 0) {
                    if (type == Type.MD5) {
                        payloadObject.put("cipherText", passGuardManager.getMD5(id));
                    } else if (type == Type.AES) {
                        payloadObject.put("cipherText", passGuardManager.getAESCiphertext(id));
                    } else if (type == Type.RSAAES) {
                        payloadObject.put("cipherText", passGuardManager.getRSAAESCiphertext(id));
                    } else if (type == Type.SM2) {
                        payloadObject.put("cipherText", passGuardManager.getSM2Ciphertext(id));
                    } else if (type == Type.SM4) {
                        payloadObject.put("cipherText", passGuardManager.getSM4Ciphertext(id));
                    }
                }
                // The payload is sent as a JSON string inside result, not as a nested object;
                // message 2 marks a text change, against 0 for missing input.
                result.put("payload", payloadObject.toString());
                result.put("status", true);
                result.put("message", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback is looked up when the text changes, so it reaches whichever callback
            // the latest opening of this id stored.
            JSUtil.execCallback(iWebview, callBackIDs.get(id), result, JSUtil.OK, true);
        }
    }
}
