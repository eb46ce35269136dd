package com.sina.push;

import android.os.Looper;

import com.sina.mail.pushmsg.MailPushManager;
import com.sina.push.util.PushPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.push.PushServiceHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: push on (connect, login, gdid, heartbeat, reconnect after a disconnect) and off. */
@RunWith(RobolectricTestRunner.class)
public class PushOnOffTest extends PushTestSupport {
    @Test
    public void pushOnKeepsTheSessionAndPushOffStopsTheService() throws Exception {
        final MailPushManager push = MailPushManager.getInstance();
        push.startPush();
        PushTestSupport.waitFor("the gdid", 20000, () -> push.getClientId().length() > 0);
        final String gdid = push.getClientId();
        final String aid = PushPreferences.getInstance(RuntimeEnvironment.getApplication()).getAid();
        PushTestSupport.waitFor("the socket session", 20000, () -> server.isOnline(gdid));
        assertTrue(push.isServiceRunning());

        // the heartbeat alarm fires one interval (5 min) later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        PushTestSupport.waitFor("a heartbeat", 20000, () -> PushTestSupport.hasEvent(server, "heartbeat " + aid));

        // the gateway asks to reconnect after 1 s
        assertTrue(server.disconnect(gdid, 0, 1, 1));
        PushTestSupport.waitFor("the second login", 20000, () -> PushTestSupport.countEvents(server, "login " + aid) == 2);

        push.stopPush();
        PushTestSupport.waitFor("the service to stop", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return PushServiceHost.service() == null;
        });
        PushTestSupport.waitFor("the session to end", 10000, () -> !server.isOnline(gdid));
    }
}
