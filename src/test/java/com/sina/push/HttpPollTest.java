/*
 * Exercises the SDK's HTTP polling path, used while the socket gateway is unavailable. A notice
 * pushed with the gateway off arrives through the poll. A poll made without an aid leads to an aid
 * report, and the worker threads then exit. The poll reply parser accepts encrypted Base64 data
 * split across lines. The first test sets an account on App whose email matches the account named
 * in the notice.
 */
package com.sina.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.push.parser.HttpMessageParser;

import java.time.Duration;
import java.util.Base64;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.push.PushServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** While the socket cannot connect, sc_get_msgs delivers the notice. */
@RunWith(RobolectricTestRunner.class)
public class HttpPollTest extends PushTestSupport {
    @Test
    public void pollDeliversTheNoticeWhenTheGatewayIsDown() throws Exception {
        // A token valid for one hour is set on App before push starts, for the address named in
        // the notice's acts.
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
        // The 40 s limit leaves room for the gateway retries described above plus the poll itself.
        PushTestSupport.waitFor("the polled notice", 40000,
                () -> shadowOf(nm).getNotification("mid-poll".hashCode()) != null);
        // The server logs each poll with the number of messages it returned. One message shows the
        // notice came through the poll and not through the socket.
        assertTrue(PushTestSupport.hasEvent(server, "poll " + gdid + " -> 1 message"));
        Notification notification = shadowOf(nm).getNotification("mid-poll".hashCode());
        assertEquals("Polled", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aPollWithoutAnAidReportsTheNewAidAndItsThreadsEnd() throws Exception {
        // Threads with these names that are still alive from earlier tests are recorded. The end
        // check then only waits for threads started here.
        final Set<Thread> before = PushTestSupport.threads("HttpPush-task");
        before.addAll(PushTestSupport.threads("aid report-thread"));
        // With the gateway off from the start, the poll runs without an aid, which is the case
        // this test checks.
        server.setGatewayEnabled(false);
        MailPushManager.getInstance().startPush();
        PushTestSupport.waitFor("the push service", 10000, () -> PushServiceHost.service() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the poll alarm
        PushTestSupport.waitFor("the aid report", 20000, () -> PushTestSupport.hasEvent(server, "aid report "));
        PushTestSupport.waitFor("the poll and report threads to end", 10000, () -> {
            Set<Thread> now = PushTestSupport.threads("HttpPush-task");
            now.addAll(PushTestSupport.threads("aid report-thread"));
            // Done once every matching thread now alive was already alive before, meaning any
            // threads started here have ended.
            return before.containsAll(now);
        });
    }

    @Test
    public void aPollReplyWithLineBreaksInItsDataIsRead() throws Exception {
        // The reply data is built in the form the parser reads: JSON, DES-encrypted, then
        // Base64-encoded.
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_KEY".getBytes("UTF-8"))));
        String data = Base64.getMimeEncoder().encodeToString( // lines of 76 characters
                des.doFinal("{\"Result\":0,\"MessageCount\":0,\"Aid\":\"aid-from-a-reply-in-two-lines\"}".getBytes("UTF-8")));
        JSONObject reply = new JSONObject().put("response", new JSONObject().put("code", 0)).put("data", data);
        // The parser must accept data containing the MIME encoder's line breaks, decrypt it and
        // return the Aid field.
        assertEquals("aid-from-a-reply-in-two-lines", HttpMessageParser.parse(reply.toString()).getAid());
    }
}
