package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.sina.mail.api.ApiTestSupport;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The settings screens against the stand-in: a signed-in account, started screens, dialogs. */
public abstract class SettingsTestSupport extends ApiTestSupport {
    protected static final String DEVICE = "860000000000001";
    private TimeZone zone;

    /** The device id the screens send with push and notice settings. */
    @Before
    public void setDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time read the given hour (the quiet-hours rules read Calendar). */
    protected static void localHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }

    /** The system's minute ticks, count times (MailService's receiver acts on every third). */
    protected void tick(int count) {
        for (int i = 0; i < count; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in as login and preload do: the token with its settings in prefs, App and the account store. */
    protected Oauth2AccessToken signIn(String account, String password) throws Exception {
        Oauth2AccessToken token = login(account, password);
        Reply reply = call(api -> api.getSettings());
        assertNotNull(reply.error, reply.value);
        Oauth2AccessToken settings = AccountManager.copyToken((Oauth2AccessToken) reply.value, token);
        settings.setCode(token.getCode());
        AccessTokenPrefs.saveToken(app, settings);
        app.setAccessToken(settings);
        new AccountManager(app).addAccount(settings);
        return settings;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Runs the sign-in screen from the intent that started it (null: opened alone), types and sends; returns its result. */
    protected static Intent authorize(Intent toLogin, String account, String password) throws Exception {
        final SetingLoginAuthorizeActivity screen = Robolectric.buildActivity(SetingLoginAuthorizeActivity.class, toLogin).setup().get();
        ((EditText) screen.findViewById(R.id.etAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        until("signed in", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** Idles the main looper until cond holds (MailApi replies come on it). */
    protected static void until(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE / NEGATIVE) of the dialog shown last. */
    protected static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Sends a mail from one account to another; true if the stand-in pushed it to a client. */
    protected boolean mailPushes(Oauth2AccessToken from, Oauth2AccessToken to, List<String> pushed) throws Exception {
        int before = pushed.size();
        Oauth2AccessToken current = app.getAccessToken();
        app.setAccessToken(from);
        call(api -> api.sendMessage(to.getEmail(), "", "", "hello", "hi", "", "", "", ""));
        app.setAccessToken(current);
        return pushed.size() > before;
    }
}
