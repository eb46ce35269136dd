/*
 * Runs a full new-mail round trip. Bob sends to alice through the mail server, whose push reaches
 * the gdid alice registered. The client acknowledges the frame and posts a notification keyed by
 * the mail id. The test then checks the notification defaults against the quiet-hours setting, the
 * intent that opens SplashActivity, and that a resent message id is dropped. The push events, the
 * recorded pushed JSON and sendUntil come from MailPushTestSupport.
 */
package com.sina.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sina.mail.SplashActivity;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.storage.AppSettings;
import com.sina.push.response.PushItem;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.push.PushServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mail to a registered account arrives as a push frame, is acknowledged and deduplicated,
 * and shows a notification that opens the mail through SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailNoticeTest extends MailPushTestSupport {

    @Test
    public void newMailShowsANotificationThatOpensTheMail() throws Exception {
        String bob = login("bob@mail.example", "bob12345").getAccessToken();
        Oauth2AccessToken alice = login("alice@mail.example", "alice123");
        final MailPushManager manager = MailPushManager.getInstance();
        manager.startPush();
        PushTestSupport.waitFor("the gdid", 20000, () -> manager.getClientId().length() > 0);
        String gdid = manager.getClientId();
        // Registration waits for the socket session so that the mail server's push can reach this
        // client.
        PushTestSupport.waitFor("the socket session", 20000, () -> push.isOnline(gdid));
        manager.registerToken(alice);
        sendUntil(true, bob, "alice@mail.example", gdid);

        // The push server's id for the last push, prefixed with m, is the message id the client is
        // expected to acknowledge.
        String msgId = "m" + lastPushId();
        PushTestSupport.waitFor("the ack", 10000, () -> PushTestSupport.hasEvent(push, "ack " + msgId));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The mail id is the second element of the acts array in the last pushed JSON, and the
        // notification is posted under its hash code.
        final String mid = new JSONObject(pushedJson.get(pushedJson.size() - 1)).getJSONArray("acts").getString(1);
        PushTestSupport.waitFor("the notification", 10000, () -> shadowOf(nm).getNotification(mid.hashCode()) != null);
        Notification notification = shadowOf(nm).getNotification(mid.hashCode());
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("try "));
        // Between 22:00 and 08:00, with auto update enabled, only lights are expected; at any
        // other time all defaults are expected. For example, at hour 23 with the setting on the
        // expected value is DEFAULT_LIGHTS, and at hour 9 it is DEFAULT_ALL.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean quiet = new AppSettings(app).isAutoUpdateEnabled() && (hour >= 22 || hour < 8);
        assertEquals(quiet ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL, notification.defaults);

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // intent_notice is expected to be 2, and notice_mid carries the mail id that was pushed.
        assertEquals(2, open.getIntExtra("intent_notice", 0));
        assertEquals(mid, open.getStringExtra("notice_mid"));

        // the same message id again (a resend) is dropped
        PushItem again = new PushItem();
        // The duplicate reuses the acknowledged message id but gives x as the mail id in acts. A
        // notification under x's hash would therefore show the resend got through.
        again.setMsgid(msgId);
        again.setMsgData("{\"app-id\":1024,\"mps\":{\"title\":\"x\",\"content\":\"dup\"},\"acts\":[\"1\",\"x\",\"alice@mail.example\"]}");
        PushServiceHost.service().handlePushMessage(again);
        // The sleep and the idles give the service threads and the main looper time to post
        // anything before the absence is checked.
        Thread.sleep(1500);
        PushTestSupport.waitFor("the main looper", 1000, () -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(nm).getNotification("x".hashCode()));
    }

    /**
     * Scans the push events and keeps the number from the last one that starts with "push m". For
     * example, "push m12 x" yields 12, since the substring runs from index 6 to the next space.
     * The result is 0 if there is no such event.
     */
    private int lastPushId() {
        int id = 0;
        for (String e : push.events()) {
            if (e.startsWith("push m")) {
                id = Integer.parseInt(e.substring(6, e.indexOf(' ', 6)));
            }
        }
        return id;
    }
}
