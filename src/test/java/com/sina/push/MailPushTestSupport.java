package com.sina.push;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sina.mail.api.ApiTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import stub.push.PushServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mail and push stand-ins together: new-mail pushes the mail stand-in hands on are recorded
 * (client id) before they go to the push stand-in.
 */
public abstract class MailPushTestSupport extends ApiTestSupport {
    protected PushServer push;
    protected final List<String> pushedTo = Collections.synchronizedList(new ArrayList<String>());
    protected final List<String> pushedJson = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startPush() throws Exception {
        push = PushTestSupport.setUp();
        server.setPushSink((clientId, json) -> {
            pushedJson.add(json);
            pushedTo.add(clientId);
            push.pushToClient(clientId, json);
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
    }

    @After
    public void stopPush() {
        PushTestSupport.tearDown();
    }

    /** Sends a mail with the sender's token straight to the mail stand-in; true if it pushed to clientId. */
    protected boolean sendPushes(String senderToken, String to, String subject, String clientId) throws Exception {
        int before = Collections.frequency(pushedTo, clientId);
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "mails/send").openConnection();
        conn.setDoOutput(true);
        String form = "access_token=" + senderToken + "&to=" + URLEncoder.encode(to, "UTF-8")
                + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&body=hi";
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
        return Collections.frequency(pushedTo, clientId) > before;
    }

    /** Sends mails (one each 500 ms, at most 20) until one pushes to clientId or, for false, does not. */
    protected void sendUntil(boolean pushes, String senderToken, String to, String clientId) throws Exception {
        for (int i = 0; i < 20; i++) {
            PushTestSupport.waitFor("the main looper", 1000, () -> true);
            if (sendPushes(senderToken, to, "try " + i, clientId) == pushes) {
                return;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("mails " + (pushes ? "never" : "still") + " pushed to " + clientId);
    }
}
