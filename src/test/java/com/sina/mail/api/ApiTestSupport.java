package com.sina.mail.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.KeyEncryptor;

import org.junit.After;
import org.junit.Before;

import java.util.function.Consumer;

import stub.mail.MailServer;

/** Starts the stand-in mail server on the port of api_base_url and waits for MailApi replies. */
public abstract class ApiTestSupport {
    protected App app;
    protected MailServer server;

    /** What a MailApi callback received. */
    protected static final class Reply implements UploadCallback {
        public Object value;
        public String error;
        public int code;
        public int tag;
        public boolean done;

        @Override
        public void onUploadResult(String value, int code, int tag) {
            this.error = value;
            this.code = code;
            this.tag = tag;
            this.done = true;
        }

        @Override
        public void onUploadResult(Object value, int code, int tag) {
            this.value = value;
            this.code = code;
            this.tag = tag;
            this.done = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // one LocalBroadcastManager lives per process: drop the receivers of the last test's screens
        java.lang.reflect.Field shared = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        app = App.getInstance();
        server = new MailServer();
        server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs idle main-looper tasks until the reply came (callbacks are posted to the main looper). */
    protected static Reply await(Reply reply) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    /** One call through a new MailApi; returns its reply. */
    protected Reply call(Consumer<MailApi> request) throws InterruptedException {
        Reply reply = new Reply();
        MailApi api = new MailApi(app);
        api.setCallback(reply);
        request.accept(api);
        return await(reply);
    }

    /** Signs in as the app does: token to prefs and App. */
    protected Oauth2AccessToken login(String account, String password) throws Exception {
        final String code = KeyEncryptor.encrypt(account, password);
        Reply reply = call(api -> api.fetchAccessToken(code));
        assertNotNull(reply.error, reply.value);
        Oauth2AccessToken token = (Oauth2AccessToken) reply.value;
        token.setCode(code);
        AccessTokenPrefs.saveToken(app, token);
        app.setAccessToken(token);
        return token;
    }

    protected String baseUrl() {
        return app.getString(R.string.api_base_url);
    }
}
