/*
 * Tests phone registration from the landing flow: the phone screen, the code screen and the
 * password screen, each started from the intent the previous one sent. Steps are driven by typing
 * into a field and pressing its button. Codes are read back from the test server so the flow can
 * finish, and the checks cover the signed-in result, the already-registered and bound-elsewhere
 * dialogs, the resend countdown, and inputs that are refused without any request.
 */
package com.sina.mail;

import static com.sina.mail.StartFlowTest.assertOpened;
import static com.sina.mail.StartFlowTest.awaitNext;
import static com.sina.mail.StartFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registering a phone mailbox from the landing. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SettingsTestSupport {
    /**
     * An 11-digit number the server has not registered yet, so the first test can create a mailbox
     * for it.
     */
    private static final String PHONE = "13912345678";

    /**
     * Sets the field's text and then clicks the button, the same order a user would follow.
     */
    private static void enter(android.app.Activity screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    private static RegisterActivity askCode(String phone) {
        RegisterActivity register = start(RegisterActivity.class);
        enter(register, R.id.edPhone, phone, R.id.btnNext);
        return register;
    }

    /**
     * Checks that the started intent targets this screen and then builds the screen from that same
     * intent, so its extras match what the previous step sent.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        assertOpened(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aNewPhoneGetsAMailboxAndIsSignedIn() throws Exception {
        askCode(PHONE);
        RegisterCodeActivity code = open(RegisterCodeActivity.class, awaitNext());
        // The default given is true, so a false result shows the extra was really set to false for
        // a fresh registration.
        assertFalse(code.getIntent().getBooleanExtra("isBind", true));
        enter(code, R.id.tvCode, server.lastCode(PHONE), R.id.btnNext);

        RegisterPasswordActivity password = open(RegisterPasswordActivity.class, awaitNext());
        enter(password, R.id.etPassword, "secret12", R.id.btnNext);
        assertOpened(LoginPreLoadActivity.class, awaitNext());
        // The new mailbox address is the phone number under the mobile domain, and it is the token
        // saved for the signed-in account.
        assertEquals(PHONE + "@mobile.mail.example", AccessTokenPrefs.loadToken(app).getEmail());

        // the same phone again: "already registered", whose login button opens the login
        askCode(PHONE);
        // The already-registered dialog is told apart from the bound-elsewhere one by having no
        // continue button.
        until("registered dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogin).performClick();
        assertOpened(LoginActivity.class, next());
    }

    @Test
    public void aPhoneBoundElsewhereContinuesAsBind() throws Exception {
        askCode("13800138000");
        until("bound dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog bound = ShadowDialog.getLatestDialog();
        // Continuing from the bound dialog still goes to the code screen but in bind mode, and a
        // code has been sent for that number.
        bound.findViewById(R.id.btnContinue).performClick();
        RegisterCodeActivity code = open(RegisterCodeActivity.class, awaitNext());
        assertTrue(code.getIntent().getBooleanExtra("isBind", false));
        assertTrue(server.lastCode("13800138000") != null);
    }

    @Test
    public void sendAgainUnlocksWhenTheCountdownEnds() throws Exception {
        askCode(PHONE);
        RegisterCodeActivity code = open(RegisterCodeActivity.class, awaitNext());
        code.findViewById(R.id.tvAgainCode).performClick();
        // Asking again right after the first send is refused with a wait message while the
        // countdown runs.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"));

        // Advances the main looper by 61 seconds so the countdown finishes and the resend link
        // works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        code.findViewById(R.id.tvAgainCode).performClick();
        until("sent again", () -> app.getString(R.string.send_code_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
        askCode("");
        // An empty phone and an 11-digit number the screen rejects get different prompts, both
        // shown before any request is made.
        assertEquals(app.getString(R.string.register_phone_empty_prompt), dialogMessage());
        askCode("12345678901");
        assertEquals(app.getString(R.string.register_phone_faild_prompt), dialogMessage());
        // Waits a little and drains the main looper so any request already started would have
        // reached the server before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.lastCode("12345678901"));
        assertNull(next());
    }

    @Test
    public void wrongCodeAndBadPasswordLengthAreRefused() throws Exception {
        call(api -> api.requestPhoneVerification(PHONE, true));
        Intent extras = new Intent().putExtra("phone", PHONE).putExtra("isBind", false);
        RegisterCodeActivity code = Robolectric.buildActivity(RegisterCodeActivity.class,
                new Intent(extras).setClass(app, RegisterCodeActivity.class)).setup().get();
        // Chooses whichever of two fixed codes differs from the one the server sent, so the
        // entered code is always wrong.
        String wrong = server.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        enter(code, R.id.tvCode, wrong, R.id.btnNext);
        until("refused", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refusal shown is the server's error message for a wrong code, and no next screen
        // opens.
        assertEquals("验证码错误", dialogMessage());
        assertNull(next());

        RegisterPasswordActivity password = Robolectric.buildActivity(RegisterPasswordActivity.class,
                new Intent(extras).setClass(app, RegisterPasswordActivity.class)
                        .putExtra("code", server.lastCode(PHONE))).setup().get();
        // A 5-character and a 17-character password both get the length prompt, while the
        // 8-character one used earlier is accepted.
        for (String bad : new String[] {"12345", "12345678901234567"}) {
            enter(password, R.id.etPassword, bad, R.id.btnNext);
            assertEquals(app.getString(R.string.input_password_error_dialog), dialogMessage());
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
    }
}
