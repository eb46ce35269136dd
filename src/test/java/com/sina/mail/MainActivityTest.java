/*
 * Covers the main screen's folder menu and account handling. It checks the menu's server folders
 * and navigation, the defaults shown with no cache and no server, menu edits surviving a relaunch,
 * and account switching, including a failed switch and adding an account. It also covers back-key
 * handling and exit. Each test starts from openMain, or from a bare start when no server is
 * wanted. State is read through MainActivity fields such as folders, emailView, progressDialog,
 * exitPopup and validPrefs alongside the views. Replies and animations run asynchronously, so
 * checks wait with until or settle.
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
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.sina.mail.model.Folder;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen and its folder menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTestSupport {

    @Test
    public void folderMenuListsTheServersFoldersAndOpensOne() throws Exception {
        MainActivity main = openMain();
        assertEquals("Inbox(2)", title(main));
        assertEquals("2", menuCount(main, "Inbox"));
        // The second entry is the mail_disk item, not a server folder; opening it further down
        // starts DiskActivity instead of showing a mail list.
        assertEquals(app.getString(R.string.mail_disk), main.folders.get(1).getFname());

        // btnMenu opens the sliding menu, and choosing a folder must close it again.
        shown(main).findViewById(R.id.btnMenu).performClick();
        assertTrue(slidingMenu(main).isMenuShowing());
        openFolder(main, "Sent");
        assertFalse(slidingMenu(main).isMenuShowing());
        // Waiting for both the title and more than three rows makes sure the row check reads the
        // Sent list rather than the inbox still on screen.
        until("sent mails", () -> "Sent".equals(title(main)) && mailList(main).getCount() > 3);
        assertEquals(2, mailRow(main, "Re: Books"));

        openFolder(main, app.getString(R.string.mail_disk));
        next(main, DiskActivity.class);
        main.findViewById(R.id.btnSet).performClick();
        next(main, SetingActivity.class);
    }

    @Test
    public void menuShowsTheDefaultFoldersWithoutCacheOrServer() throws Exception {
        // With the server stopped before launch and no intent extras, the menu can only come from
        // defaults: 8 entries with the inbox first.
        server.stop();
        MainActivity main = start(MainActivity.class);
        idle();
        assertEquals(app.getString(R.string.inbox), ((Folder) menu(main).getItemAtPosition(0)).getFname());
        assertEquals(8, menu(main).getCount());
    }

    @Test
    public void editedMenuIsKeptOnTheNextLaunch() throws Exception {
        MainActivity main = openMain();
        shown(main).findViewById(R.id.btnMenu).performClick();
        main.findViewById(R.id.btnEdit).performClick();
        ListView menu = menu(main);
        // In edit mode each row's checkBox hides or shows that folder; unchecking Junk here must
        // keep it out of the folder list after relaunch. settle lets the resulting UI work run
        // before the drag starts.
        row(menu, menuRow(main, "Junk")).findViewById(R.id.checkBox).performClick();
        settle(200);
        // drag Subscriptions by its handle up to the third row
        View from = menu.getChildAt(menuRow(main, "Subscriptions"));
        View to = menu.getChildAt(2);
        // Five pixels in from the right edge of the menu. getChildAt takes an on-screen child
        // index, which matches the row position only while the menu is scrolled to the top.
        float x = menu.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are stamped 100 ms apart on the same x, so the list sees one drag from
        // the middle of the Subscriptions row to the middle of the third row.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to.getTop() + to.getHeight() / 2f, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to.getTop() + to.getHeight() / 2f, 0));
        // Pressing btnEdit again leaves edit mode, and the new order must be in place at that
        // point.
        main.findViewById(R.id.btnEdit).performClick();
        assertEquals(2, menuRow(main, "Subscriptions"));

        // A fresh activity, started without extras, must rebuild the edited menu. The 1500 ms
        // settle gives its loading time to finish before the checks.
        MainActivity again = start(MainActivity.class);
        settle(1500);
        // The relaunched list has 10 entries, keeps the dragged order and excludes the unchecked
        // Junk folder.
        assertEquals(10, again.folders.size());
        assertEquals(2, menuRow(again, "Subscriptions"));
        for (Folder folder : again.folders) {
            assertFalse(folder.getFname().equals("Junk"));
        }
    }

    /**
     * Finds the popup row of the account with the given email and fails the test if no row
     * matches.
     */
    private static int accountRow(ListView accounts, String email) {
        for (int i = 0; i < accounts.getCount(); i++) {
            if (email.equals(((Oauth2AccessToken) accounts.getItemAtPosition(i)).getEmail())) {
                return i;
            }
        }
        throw new AssertionError("no account " + email);
    }

    /**
     * Tapping the email view opens the account popup; its list is read from the latest popup
     * window.
     */
    private static ListView accountPopup(MainActivity main) {
        main.emailView.performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
    }

    @Test
    public void switchesToAnotherAccountFromThePopup() throws Exception {
        // Signing in to both accounts stores two tokens, and the second sign-in leaves that
        // account current, so the popup lists exactly two.
        signIn("bob@mail.example", "bob12345");
        signIn("alice@mail.example", "alice123");
        MainActivity main = openMain();
        ListView accounts = accountPopup(main);
        assertEquals(2, accounts.getCount());
        clickRow(accounts, accountRow(accounts, "bob@mail.example"));
        until("switched", () -> "bob@mail.example".equals(main.emailView.getText().toString()));
        until("bob's inbox", () -> main.mailFragment.getView() != null && mailList(main).getCount() > 3);
        assertEquals(2, mailRow(main, "Books"));
        // A switch must also persist the new token, not only change the screen.
        assertEquals("bob@mail.example", AccessTokenPrefs.loadToken(app).getEmail());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.change_account_success)));
    }

    @Test
    public void aFailedSwitchIsRetried() throws Exception {
        signIn("bob@mail.example", "bob12345");
        signIn("alice@mail.example", "alice123");
        MainActivity main = openMain();
        ListView accounts = accountPopup(main);
        // Stopping the server after the popup is open makes the switch fail. progressDialog
        // returning to null marks the end of the attempt.
        server.stop();
        clickRow(accounts, accountRow(accounts, "bob@mail.example"));
        until("failure", () -> main.progressDialog == null);
        assertEquals(app.getString(R.string.change_account_faild), dialogMessage());
        // Restarting on the port from baseUrl lets the retry reach the same address; the positive
        // button of the failure dialog retries the switch.
        server.start(Uri.parse(baseUrl()).getPort());
        press(AlertDialog.BUTTON_POSITIVE);
        until("switched", () -> "bob@mail.example".equals(main.emailView.getText().toString()));
    }

    @Test
    public void addsAnAccountThroughTheSignIn() throws Exception {
        MainActivity main = openMain();
        accountPopup(main);
        clickInPopup(R.id.btnAddAccount);
        // Adding an account chains two results: the main screen starts SetingAccountAddActivity,
        // which starts the sign-in. The test answers the sign-in with authorize and relays the add
        // screen's result back to the main screen by hand. The positive button then confirms the
        // switch to the added account.
        Intent toAdd = shadowOf(main).getNextStartedActivityForResult().intent;
        SetingAccountAddActivity add = start(SetingAccountAddActivity.class, toAdd);
        add.findViewById(R.id.btnAddAccount1).performClick();
        Intent toLogin = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(toLogin, Activity.RESULT_OK, authorize(toLogin, "bob@mail.example", "bob12345"));
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        press(AlertDialog.BUTTON_POSITIVE);
        until("switched", () -> "bob@mail.example".equals(main.emailView.getText().toString()));
    }

    /**
     * Calls onKeyDown directly instead of dispatching a key event, then idles so any posted work
     * runs.
     */
    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backClosesTheMenuThenLeavesSelectionThenAsksTwice() throws Exception {
        MainActivity main = openMain();
        // Opening the options panel shows exitPopup; tvSetting in it starts the settings screen.
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        assertTrue(main.exitPopup.isShowing());
        clickInPopup(R.id.tvSetting);
        next(main, SetingActivity.class);

        // Back is handled in layers. It first closes an open menu, then leaves the selection mode
        // a long press opened (linearLayout goes from visible to gone), and only then asks to
        // exit.
        shown(main).findViewById(R.id.btnMenu).performClick();
        back(main);
        assertFalse(slidingMenu(main).isMenuShowing());
        ListView list = mailList(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        assertEquals(View.VISIBLE, shown(main).findViewById(R.id.linearLayout).getVisibility());
        back(main);
        assertEquals(View.GONE, shown(main).findViewById(R.id.linearLayout).getVisibility());

        back(main);
        // The first plain back only shows the sys_exit toast and starts nothing.
        assertEquals(app.getString(R.string.sys_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // the second press must come within 3 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Because the 3 s window has passed, this press counts as a first press again, so only the
        // next one leaves.
        back(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        back(main);
        // The second press within the window starts the home screen rather than finishing the
        // activity, and it sets the background flag in validPrefs.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.validPrefs.getBoolean("background", false));
    }

    @Test
    public void exitFromTheMenuKeyPopupFinishesTheApp() throws Exception {
        // Exit from the menu-key popup asks for confirmation, and only the positive button
        // finishes the activity.
        MainActivity main = openMain();
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        clickInPopup(R.id.tvExit);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
