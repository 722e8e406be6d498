/*
 * Stand-in for the host runtime's web view handle (io.dcloud), whose library can't be had:
 * only the members that the plug-ins call.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    IFrameView obtainFrameView();

    WebView obtainWebview();
}
