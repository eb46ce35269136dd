/*
 * Drives the app's start: the splash routing to the guide, the landing (PreLoadActivity) or the
 * main screen depending on the first-launch flag and a stored token, the guide's pager, the
 * landing's update dialog and offline check, the login preload, and the close event on the local
 * broadcast bus. Screens are started directly, and what they open is read from the application
 * shadow's queue of started activities through next(), which removes each intent as it reads it,
 * so a test reads opened screens in the order they were started. Waits either advance the main
 * looper's clock by fixed virtual seconds or poll with until() while server replies arrive.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Display;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.Version;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** Launch routing, guide, landing, preload and the app's event bus. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends SettingsTestSupport {

    /** The screen started last (and forgets it). */
    static Intent next() {
        // Removes the intent it returns, so a second call yields the screen started after it, or
        // null when none was; the offline check relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Idles the main looper until a screen is started; returns it. */
    static Intent awaitNext() throws InterruptedException {
        // Peeking leaves the intent queued, so next() can still return and remove it.
        until("a screen opens", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        assertNotNull("nothing opened", intent);
        // Compares class names because the intent's component names the class it will start.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running messages posted with delays up to then, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToTheLanding() {
        SplashActivity splash = start(SplashActivity.class);
        // On a fresh install the first-launch flag is unset, so the splash's delayed routing, run
        // within these 6 seconds, opens the guide.
        idleFor(6);
        assertOpened(GuideActivity.class, next());
        assertTrue(splash.isFinishing());

        // next() gives only an intent, so the guide is started here to act on it.
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; the idle lets the pager lay it
        // out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // Each page holds its own btnNext, and only the visible one, on the last page, is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View shown = pager.getChildAt(i).findViewById(R.id.btnNext);
            if (shown.getVisibility() == View.VISIBLE) {
                button = shown;
            }
        }
        assertNotNull("start button of the last page", button);
        button.performClick();

        // Tapping start clears the first-launch flag, so later launches skip the guide.
        assertFalse(new AppSettings(app).getFirstLaunch());
        assertOpened(PreLoadActivity.class, next());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withoutAccountTheLandingOpensWithTheServersVersion() throws Exception {
        new AppSettings(app).setFirstLaunch(false);
        SplashActivity splash = start(SplashActivity.class);
        // Waits for the server's version reply to set splash.version before letting the delay run;
        // the landing intent then carries it as the version extra.
        until("version", () -> splash.version != null);
        idleFor(6);
        Intent landing = next();
        assertOpened(PreLoadActivity.class, landing);
        assertEquals("1.0.3", ((Version) landing.getSerializableExtra("version")).getLastVersionName());
    }

    @Test
    public void storedAccountRefreshesItsTokenAndOpensMainWithItsData() throws Exception {
        new AppSettings(app).setFirstLaunch(false);
        // A token stored by login makes the splash treat this as a returning account.
        Oauth2AccessToken stored = login("alice@mail.example", "alice123");
        // A splash Display saved before the start points at the server's image, which the splash
        // loads into ivThumbnail.
        Display picture = new Display();
        picture.setId(Display.Splash);
        picture.setPosition(Display.Splash);
        picture.setImage(baseUrl() + "images/splash.png");
        picture.setLink(baseUrl() + "pages/welcome");
        app.getDataStore().saveDisplays(Collections.singletonList(picture));

        SplashActivity splash = start(SplashActivity.class);
        until("token, settings and contacts",
                () -> splash.userAccessToken != null && splash.contacts != null);
        ImageView thumbnail = (ImageView) splash.findViewById(R.id.ivThumbnail);
        until("splash picture", () -> thumbnail.getDrawable() != null);
        // the refreshed token is stored with the code it came from
        Oauth2AccessToken token = AccessTokenPrefs.loadToken(app);
        assertEquals(stored.getCode(), token.getCode());
        // The refresh keeps the code but replaces the access token string.
        assertFalse(stored.getAccessToken().equals(token.getAccessToken()));

        idleFor(6);
        Intent main = next();
        assertOpened(MainActivity.class, main);
        assertEquals("alice@mail.example",
                ((Oauth2AccessToken) main.getSerializableExtra("userInfo")).getEmail());
        assertFalse(((Contacts) main.getSerializableExtra("constacts")).getContacts().isEmpty());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fromANotificationTheMailItNamesOpensAfterMain() throws Exception {
        new AppSettings(app).setFirstLaunch(false);
        login("alice@mail.example", "alice123");
        // Notice extras name folder 1 and mail "m1"; with them the splash opens the mail screen as
        // well as main.
        Intent notice = new Intent(app, SplashActivity.class)
                .putExtra("intent_notice", 2).putExtra("notice_fid", 1).putExtra("notice_mid", "m1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notice).setup().get();
        until("settings", () -> splash.userAccessToken != null);
        idleFor(6);
        Intent read = next();
        assertOpened(ReadMailActivity.class, read);
        assertEquals("m1", read.getStringExtra("notice_mid"));
        // Read comes out of the queue before main, so the mail screen was started first.
        assertOpened(MainActivity.class, next());
    }

    /** The landing as the splash opens it with a server version newer than the app's (3). */
    private PreLoadActivity landingWithNewerVersion() {
        // lastVersion 4 is above the app's 3, so the landing offers the update; updateUrl points
        // at the test server's apk.
        Version newer = new Gson().fromJson("{\"lastVersion\":4,\"lastVersionName\":\"1.0.4\",\"minVersion\":1,"
                + "\"updateUrl\":\"" + baseUrl() + "client/app.apk\"}", Version.class);
        // After the reset, getLatestAlertDialog returns only a dialog this landing shows, or null
        // if it shows none.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(PreLoadActivity.class,
                new Intent(app, PreLoadActivity.class).putExtra("version", newer)).setup().get();
    }

    @Test
    public void theUpdateDownloadsAndInstalls() throws Exception {
        landingWithNewerVersion();
        // The positive button starts the download; the install intent is started once the file is
        // written, so awaitNext polls for it.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent install = awaitNext();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data names the downloaded file, which must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void landingOffersTheUpdateAndRefusesOffline() {
        PreLoadActivity landing = landingWithNewerVersion();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("update dialog", update);
        // "don't ask again" keeps the dialog away for this version
        ((CheckBox) ((ViewGroup) shadowOf(update).getView()).getChildAt(1)).setChecked(true);
        press(AlertDialog.BUTTON_NEUTRAL);
        landingWithNewerVersion();
        // With the box checked and the dialog closed, a new landing for the same version shows no
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        landing.findViewById(R.id.btnRegister).performClick();
        assertOpened(RegisterActivity.class, next());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With wifi off and no active network the landing's login check sees no network: it shows
        // the toast and starts nothing, so the queue, emptied by reading the register intent,
        // stays empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        landing.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.hint_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void preloadHandsFoldersInboxContactsAndSettingsToMain() throws Exception {
        login("alice@mail.example", "alice123");
        LoginPreLoadActivity preload = start(LoginPreLoadActivity.class);
        // Four separate replies fill these fields, in any order.
        until("all four replies", () -> preload.accessToken != null && preload.folderContent != null
                && preload.mailContent != null && preload.contacts != null);
        // Two seconds lets the preload's delayed start of main run once all replies are in.
        idleFor(2);

        Intent main = next();
        assertOpened(MainActivity.class, main);
        assertFalse(((FolderContent) main.getSerializableExtra("folderContent")).getFolders().isEmpty());
        assertFalse(((MailContent) main.getSerializableExtra("mailContent")).getMails().isEmpty());
        assertEquals("alice@mail.example",
                ((Oauth2AccessToken) main.getSerializableExtra("userInfo")).getEmail());
        assertNotNull(main.getSerializableExtra("constacts"));
        assertTrue(preload.isFinishing());
    }

    @Test
    public void theCloseEventOfTheLocalBusClosesOpenScreens() {
        PreLoadActivity landing = start(PreLoadActivity.class);
        LoginActivity login = start(LoginActivity.class);
        // Event 1283 on the app's local bus finishes both open screens after a single idle.
        BroadcastSender.sendBroadcastEvent(app, 1283);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.isFinishing());
        assertTrue(login.isFinishing());
    }
}
