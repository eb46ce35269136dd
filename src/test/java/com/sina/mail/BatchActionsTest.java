/*
 * Tests the actions on the mail list's selection bar: entering it by long-press, deleting, moving,
 * tagging, selecting all across rows that are not drawn, marking everything read, and
 * swipe-to-delete. Each action is followed by a wait for its toast. The result is then checked on
 * the server through list and find, and on screen through the folder title and menu counts.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Batch actions on the mail list. */
@RunWith(RobolectricTestRunner.class)
public class BatchActionsTest extends MainScreenTestSupport {

    private static void longPress(MainActivity main, String subject) throws InterruptedException {
        ListView list = mailList(main);
        int position = mailRow(main, subject);
        // Calls the list's long-click listener directly with the row view for that position.
        // settle(100) then gives the selection bar time to appear.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        settle(100);
    }

    private void toast(int message) throws InterruptedException {
        // Waits until the latest toast reads the given string, so an earlier toast with other text
        // does not end the wait.
        until(app.getString(message), () -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletesTheLongPressedMail() throws Exception {
        MainActivity main = openMain();
        longPress(main, "Lunch?");
        assertEquals(View.VISIBLE, shown(main).findViewById(R.id.linearLayout).getVisibility());
        shown(main).findViewById(R.id.read_rb_delete).performClick();
        toast(R.string.delete_success);
        assertNotNull(find(TRASH, "Lunch?"));
        until("list without it", () -> mailList(main).getCount() == 2 + 2 + 1);
        assertEquals(View.GONE, shown(main).findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void selectAllReachesMailsNotDrawn() throws Exception {
        // Seventeen more mails give 20 in the inbox, which is more than the list draws. The
        // adapter counts 2 + 20 + 1 while fewer than 20 children exist, so select-all must reach
        // rows that have no view.
        for (int i = 0; i < 17; i++) {
            final String subject = "Note " + i;
            call(api -> api.sendMessage("alice@mail.example", "", "", subject, "hi", "", "", "", ""));
        }
        int deleted = list(TRASH).getMails().size();
        MainActivity main = openMain();
        assertEquals(2 + 20 + 1, mailList(main).getCount());
        assertTrue(mailList(main).getChildCount() < 20);
        longPress(main, "Lunch?");

        // Selecting all and then cancelling leaves nothing selected. Delete is therefore refused
        // with batch_delete_faild_prompt, and the inbox keeps all 20.
        shown(main).findViewById(R.id.btnSelectedAll).performClick();
        shown(main).findViewById(R.id.btnCancelSelectedAll).performClick();
        settle(100);
        shown(main).findViewById(R.id.read_rb_delete).performClick();
        toast(R.string.batch_delete_faild_prompt);
        assertEquals(20, list(INBOX).getMails().size());

        // Select-all alone then deletes all 20, undrawn rows included. Trash must grow by exactly
        // 20 from the count taken before.
        shown(main).findViewById(R.id.btnSelectedAll).performClick();
        settle(100);
        shown(main).findViewById(R.id.read_rb_delete).performClick();
        toast(R.string.delete_success);
        assertEquals(0, list(INBOX).getMails().size());
        assertEquals(deleted + 20, list(TRASH).getMails().size());
    }

    @Test
    public void movesAnUnreadMailAndTheCountsFollow() throws Exception {
        MainActivity main = openMain();
        longPress(main, "Trip photos");
        // The moved unread mail takes its unread count along: the inbox title and menu drop to 1,
        // and Junk's count becomes 2.
        shown(main).findViewById(R.id.read_rb_move).performClick();
        choose("Junk");
        toast(R.string.move_success);
        assertNotNull(find(JUNK, "Trip photos"));
        assertNull(find(INBOX, "Trip photos"));
        until("inbox count", () -> "Inbox(1)".equals(title(main)));
        assertEquals("1", menuCount(main, "Inbox"));
        assertEquals("2", menuCount(main, "Junk"));
    }

    @Test
    public void deletingTwoUnreadMailsLowersAllMailByTwo() throws Exception {
        MainActivity main = openMain();
        String all = menuCount(main, "All mail");
        longPress(main, "Trip photos");
        // With selection mode entered by the long-press, a plain row click adds a second mail to
        // the selection.
        clickRow(mailList(main), mailRow(main, "Project meeting on Friday"));
        shown(main).findViewById(R.id.read_rb_delete).performClick();
        toast(R.string.delete_success);
        assertEquals(2, list(TRASH).getUnreadcount());
        // menuCount returns text, so the earlier value is parsed, lowered by 2 and compared as a
        // string.
        until("all mail count", () -> String.valueOf(Integer.parseInt(all) - 2).equals(menuCount(main, "All mail")));
    }

    @Test
    public void tagsTheSelectedMail() throws Exception {
        MainActivity main = openMain();
        longPress(main, "Lunch?");
        shown(main).findViewById(R.id.mail_rb_mark).performClick();
        choose("Family");
        toast(R.string.mark_success);
        assertTrue(find(INBOX, "Lunch?").getTags().contains(102));
    }

    @Test
    public void marksAllReadAndTheCountsFollow() throws Exception {
        MainActivity main = openMain();
        String all = menuCount(main, "All mail");
        shown(main).findViewById(R.id.mail_rb_readerAll).performClick();
        // Mark-all-read needs the dialog confirmed. Afterwards the inbox menu count is empty text
        // rather than "0", and the title shows no count.
        press(AlertDialog.BUTTON_POSITIVE);
        toast(R.string.mark_success);
        assertEquals(0, list(INBOX).getUnreadcount());
        assertEquals("Inbox", title(main));
        assertEquals("", menuCount(main, "Inbox"));
        assertEquals(String.valueOf(Integer.parseInt(all) - 2), menuCount(main, "All mail"));
    }

    @Test
    public void swipingARowOffersItsDeleteButton() throws Exception {
        MainActivity main = openMain();
        settle(100);
        ListView list = mailList(main);
        // Converts the adapter position to a child index by subtracting the first visible
        // position.
        View row = list.getChildAt(mailRow(main, "Lunch?") - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture is down at x = 200, a move to x = 100 after 50 ms and up at 100 ms: a
        // 100-pixel leftward swipe through the row's vertical centre.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        View delete = row.findViewById(R.id.delBtn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        toast(R.string.delete_success);
        assertNotNull(find(TRASH, "Lunch?"));
    }
}
