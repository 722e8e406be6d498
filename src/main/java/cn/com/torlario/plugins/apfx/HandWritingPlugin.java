/*
 * Exposes openHandWriting to the web layer by registering a one-shot activity-result listener on
 * the app and then calling the native initHandWriting with the webview's context and activity.
 * When a result with request code 100 arrives with an intent, its "result" extra is shown as a
 * toast and passed to the JavaScript callback whose id was the first argument. The listener is
 * registered before the native call runs.
 */
package cn.com.torlario.plugins.apfx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class HandWritingPlugin extends StandardFeature{
      public void openHandWriting(final IWebview pWebview, JSONArray jsonArray){
          
          Activity activity = pWebview.getActivity();
        Context context = pWebview.getContext();
        // optString yields "" when the first argument is missing, so the callback then targets an
        // empty id.
        final String CallBackID = jsonArray.optString(0);
        final IApp app = pWebview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType type, Object args) {
                Object[] arg = (Object[]) args;
                int requestCode = (Integer) arg[0];
                int resultCode = (Integer) arg[1];
                Intent data = (Intent) arg[2];
                if (type == SysEventType.onActivityResult) {
                    // Unregisters on the first activity result of any request code, so only that
                    // one result is examined; each openHandWriting call registers a fresh
                    // listener.
                    app.unregisterSysEventListener(this,SysEventType.onActivityResult);

                    switch (requestCode) {
                        case 100:
                            // A cancelled signature activity delivers no result intent
                            if (data != null) {
                                Bundle extras = data.getExtras();
                                // HandwritingActivity puts the saved JPEG's absolute path under
                                // this same "result" key.
                                String result = extras.getString("result");
                                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                                JSUtil.execCallback(pWebview, CallBackID, result, JSUtil.OK,true);
                            }
                            break;
                    }
                }

                return false;
            }

        }, ISysEventListener.SysEventType.onActivityResult);

        initHandWriting(context,activity);
    }  
    /**
     * Implemented in the native library loaded by the static block; openHandWriting calls it only
     * after the listener is in place.
     */
    public native void initHandWriting(Context context,Activity activity);
    static {
        // Runs once when the class is first loaded, before any native method of this class can be
        // called.
        System.loadLibrary("license_jni");
    }
}
