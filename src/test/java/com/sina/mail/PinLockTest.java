/*
 * Covers the PIN lock: setting and clearing a four-digit PIN, being sent to ValidAgainActivity
 * after more than ten minutes away or after the home key, and checking the PIN there. The lock's
 * state lives in the mail_valid_again preferences: an MD5 of the PIN, the last time it was checked
 * and a background flag. Tests write these preferences directly to set up each case, then start a
 * screen and use next to see whether ValidAgainActivity was launched.
 */
package com.sina.mail;

import static com.sina.mail.StartFlowTest.assertOpened;
import static com.sina.mail.StartFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sina.mail.utils.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Setting the PIN and being asked for it after time away. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest extends SettingsTestSupport {
    /**
     * Indexed by digit value, so a typed character c maps to DIGITS[c - '0'].
     */
    private static final int[] DIGITS = {R.id.btnPs0, R.id.btnPs1, R.id.btnPs2, R.id.btnPs3, R.id.btnPs4,
            R.id.btnPs5, R.id.btnPs6, R.id.btnPs7, R.id.btnPs8, R.id.btnPs9};

    private SharedPreferences pin;

    @Before
    public void signInAlice() throws Exception {
        signIn("alice@mail.example", "alice123");
        pin = app.getSharedPreferences("mail_valid_again", Context.MODE_PRIVATE);
    }

    /**
     * Taps one key per character, where 'd' is the delete key; any character other than a digit or
     * 'd' would index outside DIGITS. It idles once at the end so the screen handles all the taps.
     */
    private static void keys(android.app.Activity screen, String typed) {
        for (char key : typed.toCharArray()) {
            screen.findViewById(key == 'd' ? R.id.btnDel : DIGITS[key - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the server requests whose body contains a "kind":"collect" entry.
     */
    private long collectUploads() {
        return server.received().stream().filter(entry -> entry.contains("\"kind\":\"collect\"")).count();
    }

    @Test
    public void aFourDigitPinIsSetAndCleared() throws Exception {
        ValidAgainSetActivity set = start(ValidAgainSetActivity.class);
        // "125d34" types 1, 2, 5, deletes the 5, then types 3 and 4, so the field shows 1234 and
        // the confirm button appears.
        keys(set, "125d34");
        assertEquals("1234", ((TextView) set.findViewById(R.id.tvShowpas)).getText().toString());
        View confirm = set.findViewById(R.id.btnValidSet);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // Only the MD5 of the PIN is stored, never the digits.
        assertEquals(Md5Util.md5("1234"), pin.getString("valid_again_password", null));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // the device's MAC and error log went up, once
        until("collectData", () -> collectUploads() > 0);
        // Waits a little longer so a second upload would show up, then requires exactly one.
        Thread.sleep(300);
        assertEquals(1, collectUploads());

        // Clearing asks for confirmation and removes the stored hash entirely.
        set.findViewById(R.id.btnValidClear).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(pin.getString("valid_again_password", null));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreThanTenMinutesAwayAsksForThePin() {
        // A check 9 minutes ago is still within the ten-minute limit, so opening a screen must not
        // ask for the PIN; at 11 minutes ago it must.
        pin.edit().putString("valid_again_password", Md5Util.md5("1234"))
                .putLong("valid_last_time", System.currentTimeMillis() - 9 * 60 * 1000).commit();
        start(SetingPhoneNumberActivity.class);
        assertNull("within ten minutes", next());

        pin.edit().putLong("valid_last_time", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        start(SetingPhoneNumberActivity.class);
        assertOpened(ValidAgainActivity.class, next());
    }

    @Test
    public void theHomeKeyAsksForThePinOnReturn() {
        pin.edit().putString("valid_again_password", Md5Util.md5("1234")).commit();
        ActivityController<SetingPhoneNumberActivity> screen =
                Robolectric.buildActivity(SetingPhoneNumberActivity.class).setup();
        assertNull(next());
        // Pausing, then the system-dialog close broadcast delivered by idle, then resuming stands
        // for a trip to the home screen, which must trigger the PIN prompt without any last time
        // having been set.
        screen.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        assertOpened(ValidAgainActivity.class, next());
    }

    @Test
    public void onlyTheRightPinLetsThrough() {
        // With background set, a wrong PIN shows an error toast and keeps the screen open, and
        // onKeyDown returning true means back cannot dismiss it.
        pin.edit().putString("valid_again_password", Md5Util.md5("1234")).putBoolean("background", true).commit();
        ValidAgainActivity ask = start(ValidAgainActivity.class);
        keys(ask, "4321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
        assertTrue(ask.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));

        // The right PIN finishes the prompt and clears the background flag.
        keys(ask, "1234");
        assertTrue(ask.isFinishing());
        assertFalse(pin.getBoolean("background", true));
    }
}
