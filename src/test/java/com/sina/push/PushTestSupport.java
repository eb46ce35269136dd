package com.sina.push;

import android.os.Handler;
import android.os.Looper;

import com.sina.push.net.NetworkType;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.push.PushServer;
import stub.push.PushServiceHost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the push tests: the library's singletons outlive a Robolectric test (one class
 * loader), so each test starts them afresh; waits pump the push service's start intents and the main
 * looper while the library's threads talk to the stand-in.
 */
public abstract class PushTestSupport {
    protected PushServer server;

    @Before
    public void startPush() throws Exception {
        server = setUp();
    }

    @After
    public void stopPush() {
        tearDown();
    }

    /** Fresh library state for a test; the stand-in servers run. */
    static PushServer setUp() throws Exception {
        set("com.sina.push.PushManager", "instance", null);
        set("com.sina.push.PushManager", "started", false);
        set("com.sina.push.util.PushPreferences", "instance", null);
        set("com.sina.push.util.FileLogger", "instance", null);
        set("com.sina.push.task.AidReporter", "instance", null);
        set("com.sina.push.task.PushController", "instance", null);
        set("com.sina.push.task.NetworkChangeHelper", "handler", new Handler(Looper.getMainLooper()));
        set("com.sina.push.task.HttpPushTask", "pollIntervalMs", 1000L * 60 * 5);
        set("com.sina.push.net.NetworkState", "networkType", NetworkType.UNKNOW);
        set("com.sina.mail.pushmsg.MailPushManager", "instance", null);
        ShadowAlarmManager.setAutoSchedule(true);
        PushServer server = PushServer.start();
        server.setGatewayEnabled(true);
        return server;
    }

    /** Stops the channel's threads (command 1) and the service. */
    static void tearDown() {
        if (PushServiceHost.service() != null) {
            PushManager.getInstance(RuntimeEnvironment.getApplication()).close();
            PushServiceHost.pump();
        }
        PushServiceHost.stop();
    }

    /** Waits (real time) for the condition, running the main looper and the push service meanwhile. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            PushServiceHost.pump();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }

    /** True once the stand-in logged an event starting with the prefix. */
    static boolean hasEvent(PushServer server, String prefix) {
        return countEvents(server, prefix) > 0;
    }

    /** The number of stand-in events starting with the prefix. */
    static int countEvents(PushServer server, String prefix) {
        int n = 0;
        for (String e : server.events()) {
            if (e.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The live threads of that name. */
    static Set<Thread> threads(String name) {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName())) {
                found.add(t);
            }
        }
        return found;
    }

    private static void set(String className, String field, Object value) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
