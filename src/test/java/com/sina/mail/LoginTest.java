/*
 * Tests signing in from the landing screen. It checks the mail-domain suggestions and the stored
 * token and preferences, and that the landing closes once it gets the login result. It also checks
 * the server's messages for a wrong password or unknown account, and refusals of empty fields
 * before any request. The type helper fills both fields and presses login. The refused helper
 * repeats one failing attempt on a fresh screen and checks that nothing was stored or opened.
 */
package com.sina.mail;

import static com.sina.mail.StartFlowTest.assertOpened;
import static com.sina.mail.StartFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the landing. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SettingsTestSupport {

    /**
     * Assigned by each test; refused replaces it on every call.
     */
    private LoginActivity login;

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Signs in, waits for the error toast, and checks nothing was stored or opened. */
    private void refused(String account, String password, String message) throws Exception {
        // A fresh screen and a reset toast shadow make the wait below see only this attempt's
        // toast.
        login = start(LoginActivity.class);
        ShadowToast.reset();
        type(account, password);
        until("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // An empty access token means the refusal stored nothing.
        assertEquals("", AccessTokenPrefs.loadToken(app).getAccessToken());
        assertNull(next());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginFromTheLandingStoresTheTokenAndClosesTheLanding() throws Exception {
        PreLoadActivity landing = start(PreLoadActivity.class);
        landing.findViewById(R.id.btnLogin).performClick();
        Intent loginIntent = shadowOf(landing).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        // mail-domain suggestions for what is typed
        AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.etAccount);
        // Typing a partial domain narrows the suggestions to one entry: the local part joined with
        // the third entry of emailSuffixes.
        account.setText("bob@vip");
        ListAdapter suggestions = account.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("bob" + LoginActivity.emailSuffixes[2], suggestions.getItem(0));

        type("alice@mail.example", "alice123");
        until("login", () -> login.isFinishing());
        // A successful sign-in opens LoginPreLoadActivity and finishes the login screen.
        assertOpened(LoginPreLoadActivity.class, next());
        Oauth2AccessToken token = AccessTokenPrefs.loadToken(app);
        assertEquals("alice@mail.example", token.getEmail());
        assertFalse(token.getCode().isEmpty());
        assertEquals(token.getAccessToken(), app.getAccessToken().getAccessToken());
        // The login also writes a background flag of false and a positive last-valid time to
        // validPrefs.
        assertFalse(login.validPrefs.getBoolean("background", true));
        assertTrue(login.validPrefs.getLong("valid_last_time", 0) > 0);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result handed back to the landing is RESULT_OK, which makes the landing finish.
        shadowOf(landing).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheirMessages() throws Exception {
        refused("alice@mail.example", "wrong-pass", "用户名密码不正确");
        refused("nobody@mail.example", "alice123", "用户名不存在");
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        login = start(LoginActivity.class);
        type("", "alice123");
        // Empty fields are refused synchronously with a toast, so no wait is needed here.
        assertEquals(app.getString(R.string.login_please_input_account), ShadowToast.getTextOfLatestToast());
        type("alice@mail.example", "");
        assertEquals(app.getString(R.string.login_please_input_password), ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any stray request time to report. The toast is still the
        // password prompt, exactly two were shown and nothing was opened, so no request went out.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_please_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(next());
    }
}
