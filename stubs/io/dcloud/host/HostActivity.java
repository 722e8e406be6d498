/*
 * Stand-in for the host runtime (io.dcloud), which can't be had: its activity holds the page's
 * WebView, loads the plug-ins named in assets/data/dcloud_properties.xml (one instance a feature),
 * runs a JS call (feature, action, JSON array of arguments) as action(IWebview, JSONArray), hands
 * each callback back to the page, and hands activity results and key-ups to the registered listeners.
 */
package io.dcloud.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class HostActivity extends Activity implements IWebview, IFrameView, IApp {
    /** Every callback so far, in order: {callbackId, status, payload, keep}. */
    public final List<Object[]> callbacks = new ArrayList<Object[]>();
    private final Map<String, String> featureClasses = new HashMap<String, String>();
    private final Map<String, Object> features = new HashMap<String, Object>();
    private final Map<ISysEventListener.SysEventType, List<ISysEventListener>> listeners =
            new EnumMap<ISysEventListener.SysEventType, List<ISysEventListener>>(ISysEventListener.SysEventType.class);
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "plus");
        setContentView(webView);
        try (InputStream in = getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    featureClasses.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/dcloud_properties.xml", e);
        }
    }

    /** A JS call: runs the action of the feature and gives back what it returns (a synchronous action's value). */
    @JavascriptInterface
    public String exec(String feature, String action, String jsonArgs) throws Exception {
        Object plugin = features.get(feature);
        if (plugin == null) {
            String className = featureClasses.get(feature);
            if (className == null) {
                throw new IllegalArgumentException("no feature " + feature);
            }
            plugin = Class.forName(className).getDeclaredConstructor().newInstance();
            features.put(feature, plugin);
        }
        Object value = plugin.getClass().getMethod(action, IWebview.class, JSONArray.class)
                .invoke(plugin, this, new JSONArray(jsonArgs));
        return value == null ? null : String.valueOf(value);
    }

    /** Hands a callback to the page. */
    public void callback(String callbackId, int status, Object payload, boolean keep) {
        callbacks.add(new Object[]{callbackId, status, payload, keep});
        String message = payload instanceof JSONObject ? payload.toString() : JSONObject.quote(String.valueOf(payload));
        webView.evaluateJavascript("window.__callback && __callback(" + JSONObject.quote(callbackId) + ","
                + status + "," + message + "," + keep + ")", null);
    }

    private boolean dispatch(ISysEventListener.SysEventType type, Object[] args) {
        List<ISysEventListener> registered = listeners.get(type);
        boolean handled = false;
        if (registered != null) {
            for (ISysEventListener listener : new ArrayList<ISysEventListener>(registered)) {
                handled |= listener.onExecute(type, args);
            }
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatch(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dispatch(ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event}) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<ISysEventListener>());
        }
        listeners.get(type).add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        if (listeners.containsKey(type)) {
            listeners.get(type).remove(listener);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public WebView obtainWebview() {
        return webView;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }
}
