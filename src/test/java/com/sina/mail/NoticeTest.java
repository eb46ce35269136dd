/*
 * Covers the notice settings screen, the notices that MailService polls for, and quiet hours. The
 * first test records, through the server's push sink, which client ids receive pushes. It checks
 * that toggling the checkboxes changes both the local AppSettings and whether a new mail is pushed
 * to the device. The other tests create MailService and advance time with tick and localHour to
 * trigger or withhold a poll. They read the resulting notifications from the notification
 * manager's shadow.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.service.MailService;
import com.sina.mail.storage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Notice settings, notices polled by MailService, quiet hours. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends FilesTestSupport {
    /**
     * The page a notice notification must open in WebActivity.
     */
    private static final String PAGE = "http://portal.example/client/mobile/page.php?page_id=1";

    /**
     * Creates MailService without binding or starting it; the tests then drive its polling with
     * tick.
     */
    private MailService service() {
        return Robolectric.buildService(MailService.class).create().get();
    }

    private List<Notification> shown() {
        return shadowOf(notifications()).getAllNotifications();
    }

    @Test
    public void settingsAreStoredAndTurnTheDevicesNoticesOnTheServerOffAndOn() throws Exception {
        // Synchronized because the sink may be called off the test thread while the server handles
        // a request.
        final List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
        server.setPushSink((clientId, json) -> pushed.add(clientId));
        Oauth2AccessToken bob = login("bob@mail.example", "bob12345");
        final Oauth2AccessToken alice = signIn("alice@mail.example", "alice123");
        // Registers the device's notices as on with the server, so the inbox box starts checked.
        call(api -> api.setClientNoticeSetting(alice.getAccessToken(), DEVICE, "client-1", true));

        EmailAlertActivity screen = start(EmailAlertActivity.class);
        CheckBox inbox = (CheckBox) screen.findViewById(R.id.cbInbox);
        assertTrue(inbox.isChecked());
        inbox.performClick();
        // cbDisturb must turn off both sound and auto update. After a short idle for the setting
        // to reach the server, a mail between the two accounts must not reach the device.
        screen.findViewById(R.id.cbDisturb).performClick();
        assertFalse(new AppSettings(app).isSoundEnabled());
        assertFalse(new AppSettings(app).isAutoUpdateEnabled());
        idleFor(500);
        assertFalse(mailPushes(bob, alice, pushed));

        // Checking inbox again turns sound back on and restores pushes.
        inbox.performClick();
        assertTrue(new AppSettings(app).isSoundEnabled());
        idleFor(500);
        assertTrue(mailPushes(bob, alice, pushed));
    }

    @Test
    public void aNewNoticeBecomesANotificationThatOpensItsPageOnce() throws Exception {
        signIn("alice@mail.example", "alice123");
        // Midday, outside quiet hours, so the ticks below lead to a poll.
        localHour(12);
        service();

        tick(3);
        until("notice shown", () -> shown().size() == 1);
        Notification notice = shown().get(0);
        assertEquals("Welcome to Mail", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's saved content intent is used to build WebActivity, so the test
        // follows exactly what a tap would open.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(PAGE, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // the server sends the same notice again: it was seen, so it does not show again
        notifications().cancelAll();
        final AppSettings settings = new AppSettings(app);
        // Resetting the stored notice id makes the next poll pull the same notices again. Reaching
        // 2 shows that the pull happened before the check that nothing new was shown.
        settings.setNoticeId(0);
        tick(3);
        until("notices pulled again", () -> settings.getNoticeId() == 2);
        idleFor(300);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void quietHoursMuteNotices() throws Exception {
        signIn("alice@mail.example", "alice123");
        // At 23:00 the service does not poll, so the stored notice id stays 0 and nothing is
        // shown.
        localHour(23);
        service();

        // no poll at night
        tick(3);
        idleFor(1000);
        assertEquals(0, new AppSettings(app).getNoticeId());
        assertTrue(shown().isEmpty());

        // a notice pulled at 21:59 that arrives from 22:00 on shows without sound or vibration
        localHour(21);
        tick(2);
        // The time tick broadcast starts the poll at 21:00. The clock change posted next runs
        // after that poll has started, so the reply is handled at 22:00.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        new Handler(Looper.getMainLooper()).post(() -> localHour(22)); // after the poll, before its reply
        until("notice shown", () -> shown().size() == 1);
        // Only the lights flag is set, so the notice shows with no sound or vibration defaults.
        assertEquals(Notification.DEFAULT_LIGHTS, shown().get(0).defaults);
    }
}
