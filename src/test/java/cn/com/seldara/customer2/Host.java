/*
 * Keeps two parallel lists, the activity controllers and the intents that started them, and must
 * keep them the same length. Every public step ends in pump(), which alternates draining the main
 * looper, starting queued services, launching the top activity's next explicit start, and popping
 * a finishing top activity, until one pass finds nothing. Each change of top activity calls
 * showTask so the shadow ActivityManager matches what is on screen.
 */
package cn.com.seldara.customer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import io.dcloud.host.HostActivity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Boots the app under Robolectric with the host's activity and runs JS calls through it. Activities
 * and services that the code starts are launched as the device would launch them; an activity's
 * result goes back to the activity that started it when it finishes.
 */
public class Host {
    public final Application app;
    public final HostActivity activity;
    /** The activities on screen, the host's first, each with the request that started it. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack; index 0 is null because nothing started the host activity.
     */
    private final List<Intent> requests = new ArrayList<>();
    /**
     * Every service started so far, in start order; none is ever stopped or removed.
     */
    public final List<Service> services = new ArrayList<>();
    /**
     * When null, nothing is printed anywhere in this class.
     */
    private final PrintStream out;
    /**
     * How many entries of activity.callbacks were already printed, so each is printed once.
     */
    private int printed;

    public Host(PrintStream out) {
        this.out = out;
        app = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        activity = host.get();
        stack.add(host);
        // Keeps requests the same length as stack.
        requests.add(null);
        // Marks the app as foreground before startup timers run.
        showTop();
        pump();
    }

    public Host() {
        this(null);
    }

    /** A JS call; gives back what a synchronous action returns. */
    public String call(String feature, String action, String jsonArgs) throws Exception {
        // Only a non-null return value is printed.
        String value = activity.exec(feature, action, jsonArgs);
        if (out != null && value != null) {
            out.println("return " + feature + "." + action + ": " + value);
        }
        // Runs what the call started before returning, so the caller sees its effects.
        pump();
        return value;
    }

    /** The activity on top. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread, launches what was started and returns what finished. */
    public void pump() {
        // Another pass follows any launch, service start or finish, since those can post more
        // work.
        for (boolean again = true; again; ) {
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                again = true;
            }
            // Only the top activity's starts are read, one per pass; an intent with no explicit
            // component is taken off the queue and never launched.
            ShadowActivity shadow = shadowOf(top());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                launch(started.intent);
                again = true;
            } else if (top().isFinishing() && stack.size() > 1) {
                finishTop();
                again = true;
            }
        }
        printCallbacks();
    }

    /** Lets time pass on the main thread (delayed posts run), then pumps. */
    public void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        pump();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            // An unknown class name ends the run with IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (out != null) {
                out.println("started " + type.getName() + " " + intent.getExtras());
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(intent);
            showTop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        ShadowActivity shadow = shadowOf(done.get());
        // The result is read before the activity is destroyed.
        int resultCode = shadow.getResultCode();
        Intent data = shadow.getResultIntent();
        done.pause().stop().destroy();
        if (out != null) {
            out.println("finished " + done.get().getClass().getName() + " result " + resultCode);
        }
        // Passing the original request lets the caller receive the result for that start.
        shadowOf(top()).receiveResult(request, resultCode, data);
        showTop();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Start ids count up from 1 in start order.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the given activity on top, as a current device shows it: the running-task list holds the
     * app's own tasks alone, and the app's process is in the foreground only while its activity is on top.
     */
    public void showTask(ComponentName topActivity) {
        boolean own = topActivity.getPackageName().equals(app.getPackageName());
        ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // For another package the running-task list is left as it was, so the app's own task still
        // shows unless a caller clears it.
        if (own) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = topActivity;
            manager.setTasks(Collections.singletonList(task));
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = own ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        manager.setProcesses(Collections.singletonList(process));
    }

    private void showTop() {
        showTask(top().getComponentName());
    }

    private void printCallbacks() {
        for (; out != null && printed < activity.callbacks.size(); printed++) {
            Object[] c = activity.callbacks.get(printed);
            // Each entry is read as callback id, status, payload and keep flag.
            out.println("callback " + c[0] + " status " + c[1] + " payload " + c[2] + " keep " + c[3]);
        }
    }
}
