/*
 * Runs once when the process starts, before any activity: the constants are set up from this
 * Application first, and PreventHijackingService is started after them.
 */
package cn.com.seldara.customer2;

import android.app.Application;
import android.content.Intent;

import cn.com.torlario.antihijack.PreventHijackingService;
import cn.com.torlario.constant.YuAppConstantInitializer;

/**
 * The app's start: reads yuconfig.json into YUConfiguration and starts the anti-hijack watch.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YuAppConstantInitializer.getInit(this);
        startService(new Intent(this, PreventHijackingService.class));
    }
}
