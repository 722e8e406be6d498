/*
 * Stand-in for the host runtime's callback helper (io.dcloud): hands each callback to the page of
 * the web view, through the host (io.dcloud.host.HostActivity).
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.host.HostActivity;

import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    public static void execCallback(IWebview webview, String callbackId, JSONObject payload, int status, boolean keep) {
        ((HostActivity) webview).callback(callbackId, status, payload, keep);
    }

    public static void execCallback(IWebview webview, String callbackId, String payload, int status, boolean keep) {
        ((HostActivity) webview).callback(callbackId, status, payload, keep);
    }
}
