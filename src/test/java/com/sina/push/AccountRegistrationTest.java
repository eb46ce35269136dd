package com.sina.push;

import android.os.Looper;

import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** An account registered for new-mail pushes with the gdid (retried until it exists), then unregistered. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationTest extends MailPushTestSupport {

    @Test
    public void registersOnceTheGdidExistsAndUnregisters() throws Exception {
        String bob = login("bob@mail.example", "bob12345").getAccessToken();
        Oauth2AccessToken alice = login("alice@mail.example", "alice123");
        final MailPushManager manager = MailPushManager.getInstance();
        manager.startPush();
        // no gdid yet: the registration retries every 6 s until the gdid exists
        manager.registerToken(alice);
        PushTestSupport.waitFor("the gdid", 20000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return manager.getClientId().length() > 0;
        });
        String gdid = manager.getClientId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        sendUntil(true, bob, "alice@mail.example", gdid);

        // deleting the account unregisters it
        manager.unregisterToken(alice);
        sendUntil(false, bob, "alice@mail.example", gdid);
    }
}
