/*
 * Stand-in code, not part of the app: under Robolectric startService() is only recorded and no
 * service runs. This host plays the system's part for the push service in tests and the start
 * command.
 */
package stub.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.sina.push.service.SinaPushService;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * A start intent that the manifest resolves to SinaPushService (its action
 * sina.push.action.service.&lt;app id&gt;) creates the service once and is handed to it; the running
 * service is listed by ActivityManager.getRunningServices as the system lists it (this pid, process
 * "&lt;package&gt;:remote"); a service that stopped itself is destroyed.
 * <p>
 * Call {@link #deliver(Intent)} for each recorded start intent, or {@link #pump()} to take all of them
 * (other services' intents are dropped), on the main thread.
 * </p>
 */
public final class PushServiceHost {

    private static ServiceController<SinaPushService> controller;
    private static int startId;

    private PushServiceHost() {
    }

    /** Hands every recorded start intent of the push service to it; true if there was one. */
    public static synchronized boolean pump() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            any |= deliver(intent);
        }
        reapStopped();
        return any;
    }

    /** Runs the intent if it starts the push service; false for any other intent. */
    public static synchronized boolean deliver(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null
                || !SinaPushService.class.getName().equals(info.serviceInfo.name)) {
            return false;
        }
        reapStopped();
        if (controller == null) {
            controller = Robolectric.buildService(SinaPushService.class, intent).create();
            listRunning(app, true);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        return true;
    }

    /** The running push service, or null. */
    public static synchronized SinaPushService service() {
        reapStopped();
        return controller == null ? null : controller.get();
    }

    /** Destroys the push service if it runs. */
    public static synchronized void stop() {
        if (controller != null) {
            controller.destroy();
            controller = null;
            listRunning(RuntimeEnvironment.getApplication(), false);
        }
    }

    private static void reapStopped() {
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            stop();
        }
    }

    private static void listRunning(Context app, boolean running) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, SinaPushService.class);
            info.pid = Process.myPid();
            info.process = app.getPackageName() + ":remote";
            info.started = true;
            list.add(info);
        }
        shadowOf(am).setServices(list.isEmpty() ? Collections.emptyList() : list);
    }
}
