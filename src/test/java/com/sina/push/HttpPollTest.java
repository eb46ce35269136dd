package com.sina.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: while the socket cannot connect, sc_get_msgs delivers the notice. */
@RunWith(RobolectricTestRunner.class)
public class HttpPollTest extends PushTestSupport {
    @Test
    public void pollDeliversTheNoticeWhenTheGatewayIsDown() throws Exception {
        Oauth2AccessToken account = new Oauth2AccessToken();
        account.setEmail("alice@mail.example");
        account.setAccessToken("token");
        account.setExpiresTime(System.currentTimeMillis() + 3600 * 1000);
        App.getInstance().setAccessToken(account);

        final MailPushManager push = MailPushManager.getInstance();
        push.startPush();
        PushTestSupport.waitFor("the gdid", 20000, () -> push.getClientId().length() > 0);
        final String gdid = push.getClientId();
        PushTestSupport.waitFor("the socket session", 20000, () -> server.isOnline(gdid));

        // the gateway goes away; after its retries (0-5 s, 10-20 s) the client polls
        server.setGatewayEnabled(false);
        server.pushToClient(gdid, "{\"mps\":{\"title\":\"Bob\",\"content\":\"Polled\"},"
                + "\"acts\":[\"1\",\"mid-poll\",\"alice@mail.example\"]}");
        final NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        PushTestSupport.waitFor("the polled notice", 40000,
                () -> shadowOf(nm).getNotification("mid-poll".hashCode()) != null);
        assertTrue(PushTestSupport.hasEvent(server, "poll " + gdid + " -> 1 message"));
        Notification notification = shadowOf(nm).getNotification("mid-poll".hashCode());
        assertEquals("Polled", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
