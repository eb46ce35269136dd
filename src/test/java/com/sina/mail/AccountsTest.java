/*
 * Robolectric tests for the account settings screens: listing the stored accounts and marking the
 * active one, switching, deleting in edit mode, adding through the add and authorize screens, the
 * account-count cap, and re-adding an account that already exists. Accounts are set up with the
 * inherited signIn helper. Results are checked in three places: the views, the AccountManager
 * store and the token saved in AccessTokenPrefs. Handoffs between screens are played through
 * Robolectric's started-activity and receiveResult shadows.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounts list and adding an account. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends SettingsTestSupport {

    /**
     * populateItems makes the shadow ListView build its adapter rows so getChildAt can find them.
     * Call it again after any change to see the current rows.
     */
    private static ListView rows(SetingAccountActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Matches the row whose textView text equals email exactly. A missing row fails the test with
     * AssertionError and never returns null.
     */
    private static View row(ListView list, String email) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (email.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + email);
    }

    private static boolean marked(ListView list, String email) {
        // A row counts as marked only when ivSelected is VISIBLE; INVISIBLE and GONE both read as
        // unmarked.
        return row(list, email).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE;
    }

    /** Hands the sign-in result to the accounts screen the way the add-account screen does. */
    private static void added(SetingAccountActivity accounts, Intent data) {
        // The add button must start SetingAccountAddActivity for a result. That recorded intent is
        // then answered with RESULT_OK so the accounts screen's result handling runs on data.
        accounts.findViewById(R.id.btnAddAccount).performClick();
        Intent toAdd = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(SetingAccountAddActivity.class.getName(), toAdd.getComponent().getClassName());
        shadowOf(accounts).receiveResult(toAdd, Activity.RESULT_OK, data);
    }

    @Test
    public void listsTheAccountsAndSwitchesToOne() throws Exception {
        signIn("bob@mail.example", "bob12345");
        signIn("alice@mail.example", "alice123");
        MainActivity main = start(MainActivity.class);
        SetingAccountActivity accounts = start(SetingAccountActivity.class);
        ListView list = rows(accounts);
        // Two sign-ins give two rows, and the test expects the later one, alice, to be marked
        // active.
        assertEquals(2, list.getCount());
        assertTrue(marked(list, "alice@mail.example"));

        View bob = row(list, "bob@mail.example");
        // performItemClick needs the row's adapter position, which getPositionForView supplies.
        list.performItemClick(bob, list.getPositionForView(bob), 0);
        // The switch completes asynchronously: first the saved token must change, then
        // loadingDialog must clear. Only after both are the row mark, the main screen's email view
        // and the store checked.
        until("switched to bob", () -> "bob@mail.example".equals(AccessTokenPrefs.loadToken(app).getEmail()));
        until("loaded", () -> accounts.loadingDialog == null);

        assertTrue(marked(rows(accounts), "bob@mail.example"));
        assertEquals("bob@mail.example", main.emailView.getText().toString());
        assertEquals("bob@mail.example", new AccountManager(app).getCurrentToken().getEmail());
    }

    @Test
    public void editModeDeletesAnInactiveAccount() throws Exception {
        signIn("bob@mail.example", "bob12345");
        signIn("alice@mail.example", "alice123");
        SetingAccountActivity accounts = start(SetingAccountActivity.class);
        // Edit mode shows ivDelete, and tapping it must reveal btnDelete on that row. The row is
        // looked up again after rows() refreshes the list, because the earlier view may no longer
        // be the one shown.
        accounts.findViewById(R.id.btnEdit).performClick();
        View bob = row(rows(accounts), "bob@mail.example");
        bob.findViewById(R.id.ivDelete).performClick();
        bob = row(rows(accounts), "bob@mail.example");
        assertEquals(View.VISIBLE, bob.findViewById(R.id.btnDelete).getVisibility());
        bob.findViewById(R.id.btnDelete).performClick();

        // bob is not the active account, so deleting him leaves one row and one stored account.
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(accounts).getCount());
        assertEquals(1, new AccountManager(app).getAccountCount());
    }

    @Test
    public void anAddedAccountSignsInAndIsKept() throws Exception {
        signIn("alice@mail.example", "alice123");
        SetingAccountActivity accounts = start(SetingAccountActivity.class);
        SetingAccountAddActivity add = start(SetingAccountAddActivity.class);
        // The add screen's button must start the authorize screen for a result. authorize returns
        // an Intent whose "data" extra is the signed-in Oauth2AccessToken.
        add.findViewById(R.id.btnAddAccount1).performClick();
        Intent toLogin = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SetingLoginAuthorizeActivity.class.getName(), toLogin.getComponent().getClassName());

        Intent data = authorize(toLogin, "bob@mail.example", "bob12345");
        Oauth2AccessToken bob = (Oauth2AccessToken) data.getSerializableExtra("data");
        assertEquals("bob@mail.example", bob.getEmail());
        assertTrue(bob.isSessionValid());
        // Feeding that result back must finish the add screen with RESULT_OK. Its result intent is
        // then passed on to the accounts screen.
        shadowOf(add).receiveResult(toLogin, Activity.RESULT_OK, data);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        added(accounts, shadowOf(add).getResultIntent());
        // Adding a second account asks whether to switch. The negative button keeps alice active
        // while bob is still saved, which gives two rows with alice marked.
        assertEquals(app.getString(R.string.change_message_prompt), dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.save_to_success), ShadowToast.getTextOfLatestToast());
        ListView list = rows(accounts);
        assertEquals(2, list.getCount());
        assertTrue(marked(list, "alice@mail.example"));
    }

    /** The network goes down after the token step: the settings step fails and the wait ends. */
    @Test
    public void aFailedSettingsStepEndsTheWait() throws Exception {
        SetingLoginAuthorizeActivity screen = start(SetingLoginAuthorizeActivity.class);
        ((EditText) screen.findViewById(R.id.etAccount)).setText("bob@mail.example");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("bob12345");
        // The main looper is idled first so the screen's start-up work is done before login is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnLogin).performClick();
        // Polls for up to 15 seconds until the main looper has pending work, which the test takes
        // as the token step's reply. Only then is the server stopped, so it is the settings step
        // that fails.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        server.stop();
        // The failure must show a toast, leave the latest dialog not showing and keep the screen
        // open.
        until("settings step failed", () -> ShadowToast.shownToastCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFifthAccountIsRefused() throws Exception {
        signIn("alice@mail.example", "alice123");
        AccountManager store = new AccountManager(app);
        // alice plus three stored accounts makes four. The add button must then show
        // count_faild_message_prompt and start no screen.
        for (int i = 1; i <= 3; i++) {
            Oauth2AccessToken other = new Oauth2AccessToken();
            other.setUid("other" + i);
            other.setEmail("other" + i + "@mail.example");
            store.updateAccount(other);
        }
        SetingAccountActivity accounts = start(SetingAccountActivity.class);
        accounts.findViewById(R.id.btnAddAccount).performClick();

        assertEquals(app.getString(R.string.count_faild_message_prompt), dialogMessage());
        assertNull(shadowOf(accounts).getNextStartedActivity());
    }

    @Test
    public void theSameAccountTwiceIsRecognised() throws Exception {
        Oauth2AccessToken alice = signIn("alice@mail.example", "alice123");
        start(MainActivity.class);
        SetingAccountActivity accounts = start(SetingAccountActivity.class);

        // authorize is given a null intent here. Signing alice in again yields a new access token.
        // The screen must treat it as the same account: update_account_success is shown, one
        // account stays stored, and the new token replaces the saved one.
        Intent data = authorize(null, "alice@mail.example", "alice123");
        added(accounts, data);

        assertEquals(app.getString(R.string.update_account_success), dialogMessage());
        assertEquals(1, new AccountManager(app).getAccountCount());
        String again = ((Oauth2AccessToken) data.getSerializableExtra("data")).getAccessToken();
        assertTrue(!again.equals(alice.getAccessToken()));
        assertEquals(again, AccessTokenPrefs.loadToken(app).getAccessToken());
    }
}
