/*
 * Tests binding a phone number from the settings, with bob signed in before each test. The bind
 * screen must start the code screen, which is then built from that same intent. The server's real
 * code leads to the success screen and stores the phone on the current token. A wrong code shows
 * an error dialog and stores nothing. The navigation helpers come from StartFlowTest.
 */
package com.sina.mail;

import static com.sina.mail.StartFlowTest.assertOpened;
import static com.sina.mail.StartFlowTest.awaitNext;
import static com.sina.mail.StartFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.sina.mail.mailops.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding a phone to the signed-in account, from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest extends SettingsTestSupport {
    private static final String PHONE = "13911112222";

    @Before
    public void signInBob() throws Exception {
        signIn("bob@mail.example", "bob12345");
    }

    private BindCodeActivity askCode() throws Exception {
        SetingBindActivity bind = start(SetingBindActivity.class);
        ((TextView) bind.findViewById(R.id.edPhone)).setText(PHONE);
        bind.findViewById(R.id.btnNext).performClick();
        // The intent from awaitNext must target BindCodeActivity and is used to build that screen,
        // so whatever the bind screen put in it reaches the code screen.
        Intent intent = awaitNext();
        assertOpened(BindCodeActivity.class, intent);
        return Robolectric.buildActivity(BindCodeActivity.class, intent).setup().get();
    }

    private static void enterCode(BindCodeActivity screen, String code) {
        ((TextView) screen.findViewById(R.id.tvCode)).setText(code);
        screen.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void theBoundPhoneIsStoredAndShown() throws Exception {
        enterCode(askCode(), server.lastCode(PHONE));
        Intent success = awaitNext();
        assertOpened(BindSuccessActivity.class, success);
        BindSuccessActivity done = Robolectric.buildActivity(BindSuccessActivity.class, success).setup().get();
        assertEquals(PHONE + LoginActivity.emailSuffixes[1], ((TextView) done.findViewById(R.id.tvPhone)).getText().toString());

        // The views show the phone followed by emailSuffixes[1], but the token must hold the bare
        // number.
        assertEquals(PHONE, new AccountManager(app).getCurrentToken().getPhone_number());
        SetingPhoneNumberActivity number = start(SetingPhoneNumberActivity.class);
        assertEquals(PHONE + LoginActivity.emailSuffixes[1], ((TextView) number.findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void theNumberScreenOpensWithoutAStoredAccount() throws Exception {
        // With every account deactivated, the prompt must be formatted with an empty string and
        // the screen must still open.
        new AccountManager(app).deactivateAccounts();
        SetingPhoneNumberActivity number = start(SetingPhoneNumberActivity.class);
        assertEquals(String.format(app.getString(R.string.phone_number_prompt), ""),
                ((TextView) number.findViewById(R.id.tvPrompt)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        BindCodeActivity code = askCode();
        // Picks a code that differs from the issued one: 000000, or 111111 when 000000 is the real
        // code.
        enterCode(code, server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        until("refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误", dialogMessage());
        // No next screen may start, and the token's phone must stay the empty string.
        assertNull(next());
        assertEquals("", new AccountManager(app).getCurrentToken().getPhone_number());
    }
}
