/*
 * Drives the actions on an opened mail through ReadMailActivity: reply, forward, reply-all,
 * re-editing a draft, delete, mark, move, spam report and its undo. Each test first opens a mail
 * with open, which waits until the body shows a known phrase, so the clicks that follow act on a
 * loaded mail. It then clicks a button, a popup item or dialog views, and waits for the matching
 * toast. Launched screens are checked through the extras of the next started intent. Changes on
 * the server are checked by listing folders with find.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.sina.mail.model.Mail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Acting on a read mail. */
@RunWith(RobolectricTestRunner.class)
public class MailActionsTest extends MailTestSupport {

    /**
     * Builds the read screen for the mail at position in folder fid, as the mail list would, then
     * polls until the body contains bodyText. Returning before that wait could let a later click
     * run before the mail has loaded.
     */
    private ReadMailActivity open(int fid, int position, String bodyText) throws Exception {
        ReadMailActivity screen = read(fid, position);
        until("body", () -> ReadMailTest.body(screen).contains(bodyText));
        return screen;
    }

    /**
     * The string itself is the label until reports on timeout. Polling, rather than reading the
     * latest toast once, still catches a toast that is raised some time after the click.
     */
    private void toast(int message) throws InterruptedException {
        until(app.getString(message), () -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyForwardAndReplyAllOpenCompose() throws Exception {
        ReadMailActivity screen = open(INBOX, 1, "room 3");
        screen.findViewById(R.id.btnReply).performClick();
        Intent reply = next(screen, ComposeActivity.class);
        // The type extra tells ComposeActivity which action started it: 1 for reply, 2 for forward
        // and 4 for reply-all, and reEditsADraft expects 3. The default of 0 makes a missing extra
        // fail the assertion.
        assertEquals(1, reply.getIntExtra("type", 0));
        assertEquals("Project meeting on Friday", ((Mail) reply.getSerializableExtra("mail")).getSubject());
        screen.findViewById(R.id.btnForward).performClick();
        assertEquals(2, next(screen, ComposeActivity.class).getIntExtra("type", 0));
        // Reply-all has no button of its own; it sits in the popup that btnMore opens.
        screen.findViewById(R.id.btnMore).performClick();
        clickInPopup(R.id.btnReplyAll);
        assertEquals(4, next(screen, ComposeActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void reEditsADraft() throws Exception {
        ReadMailActivity screen = open(DRAFTS, 0, "budget");
        screen.findViewById(R.id.btnDraftsEdit).performClick();
        Intent edit = next(screen, ComposeActivity.class);
        assertEquals(3, edit.getIntExtra("type", 0));
    }

    @Test
    public void deletesAMailAndShowsTheNext() throws Exception {
        ReadMailActivity screen = open(INBOX, 0, "photos");
        screen.findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation first, and nothing happens until the positive button is
        // pressed.
        press(AlertDialog.BUTTON_POSITIVE);
        toast(R.string.delete_success);
        assertNotNull(find(TRASH, "Trip photos"));
        // The deleted mail was inbox position 0, and "room 3" is the body of position 1, so this
        // wait shows the screen moved on to the following mail.
        until("next mail", () -> ReadMailTest.body(screen).contains("room 3"));
    }

    @Test
    public void movesAndTagsAMail() throws Exception {
        // The folder chooser lists the account's own folders only after they are stored, and
        // "Family" is one of them.
        storeFolders();
        ReadMailActivity screen = open(INBOX, 1, "room 3");
        screen.findViewById(R.id.btnMore).performClick();
        clickInPopup(R.id.btnMark);
        choose("Family");
        toast(R.string.mark_success);
        assertNotNull(find(102, "Project meeting on Friday"));
        assertNotNull(find(101, "Project meeting on Friday"));

        // Unlike marking, moving takes the mail out of the inbox: it must turn up in SENT and find
        // on INBOX must return null.
        screen.findViewById(R.id.btnMore).performClick();
        clickInPopup(R.id.btnMove);
        choose("Sent");
        toast(R.string.move_success);
        assertNotNull(find(SENT, "Project meeting on Friday"));
        assertNull(find(INBOX, "Project meeting on Friday"));
    }

    @Test
    public void reportsSpamAndBlocksTheSender() throws Exception {
        ReadMailActivity screen = open(INBOX, 0, "photos");
        screen.findViewById(R.id.btnMore).performClick();
        clickInPopup(R.id.btnReportSpam);
        // Picks the rbCheat option and ticks cbBlack before saving the report; the sender check
        // below depends on cbBlack.
        clickInDialog(R.id.rbCheat);
        clickInDialog(R.id.cbBlack);
        clickInDialog(R.id.btnSave);
        toast(R.string.report_spams_success);
        assertNotNull(find(JUNK, "Trip photos"));

        // Sends a new mail from the reported sender's account and then signs back in. The new mail
        // arriving straight in JUNK shows that the sender is now blocked, not just the single mail
        // moved.
        login("bob@mail.example", "bob12345");
        call(api -> api.sendMessage("alice@mail.example", null, null, "Hello again", "<p>hi</p>", null, null, null, null));
        login("alice@mail.example", "alice123");
        assertNotNull(find(JUNK, "Hello again"));
    }

    @Test
    public void movesAMailBackToTheInboxFromJunk() throws Exception {
        // Junk position 0 is the mail whose body holds "Click here" and whose subject is "You have
        // won", which is checked in the inbox below.
        ReadMailActivity screen = open(JUNK, 0, "Click here");
        screen.findViewById(R.id.btnMore).performClick();
        clickInPopup(R.id.btnNotSpam);
        press(AlertDialog.BUTTON_POSITIVE);
        toast(R.string.cancel_report_spams_success);
        assertNotNull(find(INBOX, "You have won"));
        // Once the mail is back in the inbox the read screen closes itself rather than showing
        // another junk mail.
        assertTrue(screen.isFinishing());
    }
}
