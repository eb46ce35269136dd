/*
 * Drives the push SDK against a test server to check three paths. A push the SDK displays itself
 * sends click feedback when tapped. An action frame changes a stored preference and is
 * acknowledged. A control code is routed to the app's push broadcast. A second test hands a
 * PushItem straight to the running service to check how object-valued title and content fields are
 * shown. The server, setup and teardown come from PushTestSupport.
 */
package com.sina.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sina.mail.pushmsg.MailPushManager;
import com.sina.push.model.ControlInfo;
import com.sina.push.response.PushItem;
import com.sina.push.util.PushPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.push.PushServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The click feedback of an SDK notification, and the server's action and control frames. */
@RunWith(RobolectricTestRunner.class)
public class ClickActionControlTest extends PushTestSupport {
    /**
     * Filled by the broadcast receiver on the main looper. It is read inside waitFor, which idles
     * that looper between checks, so entries appear while the test waits.
     */
    private final List<ControlInfo> controls = new ArrayList<>();

    @Test
    public void clickFeedbackActionAndControlReachTheirHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose action extra is 10004 are taken as carrying a ControlInfo.
                // Other broadcasts on the same filter are ignored.
                if (intent.getIntExtra("action", -1) == 10004) {
                    controls.add((ControlInfo) intent.getParcelableExtra("KEY_MSG_COMMAND_INFO"));
                }
            }
        }, new IntentFilter("com.sina.push.msg.broadcast.1024"));
        final MailPushManager push = MailPushManager.getInstance();
        push.startPush();
        PushTestSupport.waitFor("the gdid", 20000, () -> push.getClientId().length() > 0);
        final String gdid = push.getClientId();
        // The server's click and action-ack events end with this aid, so it is read once to build
        // the expected event strings.
        final String aid = PushPreferences.getInstance(app).getAid();
        // The server needs an online session for this gdid before pushToClient can reach the
        // client.
        PushTestSupport.waitFor("the socket session", 20000, () -> server.isOnline(gdid));

        // a push the SDK shows itself; tapping it sends the click feedback (type 22, answered by 0x17)
        final String id = server.pushToClient(gdid, "{\"mps\":{\"title\":\"Notice\",\"content\":\"Read me\",\"display\":\"notification\"}}");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The SDK posts its notification under the hash code of the message id the server
        // returned, so that hash is the lookup key.
        PushTestSupport.waitFor("the SDK notification", 10000, () -> shadowOf(nm).getNotification(id.hashCode()) != null);
        Notification notification = shadowOf(nm).getNotification(id.hashCode());
        assertEquals("Notice", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Sending the content intent acts as the tap that makes the SDK send the click feedback.
        notification.contentIntent.send();
        PushTestSupport.waitFor("the click feedback", 10000, () -> PushTestSupport.hasEvent(server, "click " + id + " " + aid));

        // action 1 turns command logging on and is acknowledged (type 28)
        assertTrue(server.sendAction(gdid, 1, 1));
        PushTestSupport.waitFor("the action ack", 10000, () -> PushTestSupport.hasEvent(server, "action-ack 1 1 0 " + aid));
        // The action's value of 1 is persisted as the command-logging setting.
        assertEquals(1, PushPreferences.getInstance(app).getCommandLoggable());

        // control codes above 100 go to the app's push broadcast
        assertTrue(server.sendAction(gdid, 101, 5));
        PushTestSupport.waitFor("the control info", 10000, () -> controls.size() == 1);
        assertEquals(101, controls.get(0).getCode());
        assertEquals(5, controls.get(0).getValue());
    }

    @Test
    public void aTitleKeyWithoutArgsAndATextWithoutSpeechShowTheirOwnText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailPushManager.getInstance().startPush();
        // No server session is needed here. The test only waits for the service to exist so it can
        // call handlePushMessage on it directly.
        PushTestSupport.waitFor("the push service", 10000, () -> PushServiceHost.service() != null);
        PushItem item = new PushItem();
        item.setMsgid("m-objects");
        item.setMsgData("{\"app-id\":1024,\"mps\":{\"title\":{\"loc-key\":\"notice\"},"
                + "\"content\":{\"type\":\"text/plain\",\"text\":\"Read me\"},\"display\":\"notification\"}}");
        PushServiceHost.service().handlePushMessage(item);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushTestSupport.waitFor("the SDK notification", 10000, () -> shadowOf(nm).getNotification("m-objects".hashCode()) != null);
        Notification notification = shadowOf(nm).getNotification("m-objects".hashCode());
        // A title given as a loc-key object without args falls back to the app label. A plain-text
        // content object shows its text field.
        assertEquals(String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager())),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Read me", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
