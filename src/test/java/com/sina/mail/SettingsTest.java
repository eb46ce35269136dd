/*
 * Tests the settings hub and the about screen. The hub's rows are clicked one by one and the
 * activity each starts is compared with its expected screen. The phone row's label depends on the
 * signed-in account and is refreshed when the hub resumes. Clearing the cache removes stored mail
 * lists and cached files, and logging out turns off this device's notices, deletes the account's
 * stored login tokens and returns to the landing.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.MailDao;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings hub and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsTestSupport {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        signIn("alice@mail.example", "alice123");
        SetingActivity hub = start(SetingActivity.class);
        // alice has a bound phone, so that row leads to her phone mail address
        assertEquals(app.getString(R.string.mobileEmail), text(hub, R.id.tvPhoneNumber));

        // rows and screens are parallel arrays: the row at each index must open the screen at the
        // same index.
        int[] rows = {R.id.setting_layout_account, R.id.setting_layout_signature, R.id.setting_valid_again,
                R.id.seeting_layout_bindPhone, R.id.setting_layout_emailAlert, R.id.seting_layout_skin,
                R.id.setting_layout_feedback, R.id.setting_layout_about};
        Class<?>[] screens = {SetingAccountActivity.class, SetingSignatureActivity.class, ValidAgainSetActivity.class,
                SetingPhoneNumberActivity.class, EmailAlertActivity.class, SettingSkinActivity.class,
                SetingFeedbackActivity.class, SetingAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        hub.findViewById(R.id.setting_layout_score).performClick();
        Intent rate = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page for the app's package through a market: URI.
        assertEquals("market://details?id=com.sina.mail", rate.getDataString());
        // a device without an app store: the row says so and the settings stay
        shadowOf(app).checkActivities(true);
        hub.findViewById(R.id.setting_layout_score).performClick();
        assertEquals("评分失败", ShadowToast.getTextOfLatestToast());

        SetingAboutActivity about = start(SetingAboutActivity.class);
        assertEquals("Version 1.0.3", text(about, R.id.tvVersion));
    }

    @Test
    public void thePhoneRowFollowsTheCurrentAccount() throws Exception {
        signIn("bob@mail.example", "bob12345");
        ActivityController<SetingActivity> controller = Robolectric.buildActivity(SetingActivity.class).setup();
        SetingActivity hub = controller.get();
        // switched to alice, who has a phone bound, then back to the settings
        signIn("alice@mail.example", "alice123");
        // Pausing and resuming the hub makes it read the current account again, so the label
        // follows the account switch.
        controller.pause().resume();
        assertEquals(app.getString(R.string.mobileEmail), text(hub, R.id.tvPhoneNumber));
        // and to bob again
        signIn("bob@mail.example", "bob12345");
        controller.pause().resume();
        // An account without a bound phone shows the bind label, and the same row then opens the
        // bind screen instead.
        assertEquals(app.getString(R.string.bind_phone_number), text(hub, R.id.tvPhoneNumber));
        hub.findViewById(R.id.seeting_layout_bindPhone).performClick();
        assertEquals(SetingBindActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearEmptiesTheCache() throws Exception {
        Oauth2AccessToken alice = signIn("alice@mail.example", "alice123");
        MailDao store = app.getDataStore();
        store.saveMailContent(alice.getUid(), 1, (MailContent) call(api -> api.listMessages(1, 0, 20)).value);
        assertTrue(store.getMailContent(alice.getUid(), 1).getMails().size() > 0);
        // A 50 KiB cache file for an image URL makes the shown cache size differ from what it
        // becomes after clearing.
        File image = new CacheManager(app).getCacheFile("http://localhost/avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[50 * 1024]);
        }

        SetingActivity hub = start(SetingActivity.class);
        String before = text(hub, R.id.tvMb);
        hub.findViewById(R.id.setting_layout_clear).performClick();
        assertEquals(app.getString(R.string.message_clean_cache), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(image.exists());
        // Clearing empties the stored mail list for folder 1 and deletes the cached file.
        assertEquals(0, store.getMailContent(alice.getUid(), 1).getMails().size());
        assertNotEquals(before, text(hub, R.id.tvMb));
    }

    @Test
    public void logoutTurnsNoticesOffDeletesTheAccountAndReturnsToTheLanding() throws Exception {
        // The list is synchronized because the push sink may add from a thread other than the one
        // asserting.
        final List<String> pushed = Collections.synchronizedList(new ArrayList<String>());
        server.setPushSink((clientId, json) -> pushed.add(clientId));
        final Oauth2AccessToken bob = login("bob@mail.example", "bob12345");
        final Oauth2AccessToken alice = signIn("alice@mail.example", "alice123");
        // Turns this device's notices on for alice first, so the check that they stop after logout
        // has a working start.
        call(api -> api.setClientNoticeSetting(alice.getAccessToken(), DEVICE, "client-1", true));
        assertTrue(mailPushes(bob, alice, pushed));

        SetingActivity hub = start(SetingActivity.class);
        hub.findViewById(R.id.setting_btn_exit).performClick();
        assertEquals(app.getString(R.string.is_exit), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(PreLoadActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
        // Logging out leaves an empty access token in the saved preferences, and alice's stored
        // login tokens are gone.
        assertEquals("", AccessTokenPrefs.loadToken(app).getAccessToken());
        assertTrue(app.getDataStore().getLoginTokens(alice.getUid(), -1).isEmpty());
        // this device's notices are off: new mail to alice is not pushed to it any more
        for (int i = 0; i < 20 && mailPushes(bob, alice, pushed); i++) {
            Thread.sleep(200);
        }
        assertFalse(mailPushes(bob, alice, pushed));
    }
}
