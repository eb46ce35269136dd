/*
 * End-to-end tests of the compose screen against the test server. They cover sending and checking
 * what bob receives, replying with the original quoted, address and subject checks, drafts saved
 * by button, back dialog and timer, the From popup, and attachments picked through the file
 * chooser, including upload, removal and the size and count limits. compose builds the intent the
 * other screens would send. bobs logs in as bob to read a delivered mail, so each test calls it
 * only after its own sending is done.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.Mail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Composing, sending and saving a mail with attachments. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest extends MailTestSupport {

    /** Opens compose as the mail list's compose button or the reader's reply/forward/re-edit do. */
    private ComposeActivity compose(int type, Mail mail) {
        // The folder extra is always set. When mail is null, no type is put either, so compose(0,
        // null) opens a new mail. The tests pass 1 for a reply, 2 for a forward and 3 for
        // re-editing a draft.
        Intent intent = new Intent(app, ComposeActivity.class).putExtra("folder", folder(INBOX));
        if (mail != null) {
            intent.putExtra("type", type).putExtra("mail", mail);
        }
        return start(ComposeActivity.class, intent);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Mail message(int fid, String subject) throws Exception {
        // find is used only for the mid; the full Mail comes from getMessage.
        String mid = find(fid, subject).getMid();
        Reply reply = call(api -> api.getMessage(fid, mid));
        return (Mail) reply.value;
    }

    private void toast(int message) throws InterruptedException {
        until(app.getString(message), () -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The mails bob finds in his inbox. */
    private Mail bobs(String subject) throws Exception {
        login("bob@mail.example", "bob12345");
        String mid = find(INBOX, subject).getMid();
        return (Mail) call(api -> api.getMessage(INBOX, mid)).value;
    }

    @Test
    public void sendsAMailThatReachesSentAndTheRecipient() throws Exception {
        ComposeActivity screen = compose(0, null);
        assertEquals("alice@mail.example", text(screen, R.id.tvFrom));
        assertEquals(app.getString(R.string.mail_defaul_signature), text(screen, R.id.tvSignature).trim());
        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "Hello Bob");
        // The body contains characters that are special in HTML. Once rendered with Html.fromHtml,
        // bob must read them exactly as typed, and the default signature must be appended to the
        // body.
        type(screen, R.id.etBody, "See <you> & co");
        screen.findViewById(R.id.btnSend).performClick();
        toast(R.string.send_success);
        assertTrue(screen.isFinishing());
        assertNotNull(find(SENT, "Hello Bob"));
        String body = bobs("Hello Bob").getBody();
        // the typed text reads as typed
        assertTrue(body, Html.fromHtml(body).toString().contains("See <you> & co")
                && body.contains(app.getString(R.string.mail_defaul_signature)));
    }

    @Test
    public void repliesWithTheOriginalQuoted() throws Exception {
        ComposeActivity screen = compose(1, message(INBOX, "Trip photos"));
        assertEquals("bob@mail.example", text(screen, R.id.etTo));
        // A reply fills To with the original sender and prefixes the subject with "Re:", with no
        // space after it.
        assertEquals("Re:Trip photos", text(screen, R.id.etSubject));
        type(screen, R.id.etBody, "Thanks!");
        screen.findViewById(R.id.btnSend).performClick();
        toast(R.string.send_success);
        String body = bobs("Re:Trip photos").getBody();
        assertTrue(body, body.contains("Thanks!") && body.contains("photos from the trip"));
    }

    @Test
    public void anInvalidAddressIsRefusedAndAnEmptySubjectAsks() throws Exception {
        ComposeActivity screen = compose(0, null);
        // bob@ fails the address check with a toast before anything is sent. With a valid address
        // and an empty subject a dialog asks first, and only the positive button sends, which puts
        // a mail with an empty subject in Sent.
        type(screen, R.id.etTo, "bob@");
        type(screen, R.id.etSubject, "Nowhere");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.check_email_account_ilegal), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.compose_subject_choose_prompt), dialogMessage());
        assertNull(find(SENT, "Nowhere"));
        press(AlertDialog.BUTTON_POSITIVE);
        toast(R.string.send_success);
        assertNotNull(find(SENT, ""));
    }

    @Test
    public void savesADraftAndReopensItForEditing() throws Exception {
        ComposeActivity screen = compose(0, null);
        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "Plan");
        type(screen, R.id.etBody, "first line");
        screen.findViewById(R.id.btnSave).performClick();
        toast(R.string.save_success);
        assertNotNull(find(DRAFTS, "Plan"));

        // Re-editing the draft with type 3 must restore To and the body. The body must not contain
        // "----", which is how the test checks that the signature was left out.
        ComposeActivity again = compose(3, message(DRAFTS, "Plan"));
        assertEquals("bob@mail.example", text(again, R.id.etTo));
        assertTrue(text(again, R.id.etBody).contains("first line"));
        assertFalse("the signature is not kept in the body", text(again, R.id.etBody).contains("----"));
        type(again, R.id.etSubject, "Plan B");
        again.findViewById(R.id.btnSave).performClick();
        until("saved again", () -> exists(DRAFTS, "Plan B"));
        // Saving the edited draft replaces it: "Plan B" must appear in Drafts and "Plan" must be
        // gone.
        assertNull(find(DRAFTS, "Plan"));
    }

    private boolean exists(int fid, String subject) {
        // Turns find's exceptions into AssertionError so find can serve as a plain boolean
        // condition.
        try {
            return find(fid, subject) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backAsksAndTheTimerSavesDrafts() throws Exception {
        ComposeActivity screen = compose(0, null);
        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "Kept by back");
        // Back is sent as a down and up key pair. Instead of closing, the screen must ask with
        // dialog_message_compose. The neutral button saves the draft and then closes.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.dialog_message_compose), dialogMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        until("closed after saving", screen::isFinishing);
        assertNotNull(find(DRAFTS, "Kept by back"));

        ComposeActivity timed = compose(0, null);
        type(timed, R.id.etSubject, "Kept by timer");
        // Sixty-one seconds of main-looper time must be enough for the automatic draft save to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        until("auto-saved", () -> exists(DRAFTS, "Kept by timer"));
    }

    @Test
    public void backAfterStayingAsksAgain() throws Exception {
        ComposeActivity screen = compose(0, null);
        type(screen, R.id.etSubject, "Still editing");
        // Each of two back presses must bring the dialog back after the negative button was used
        // to stay.
        for (int i = 0; i < 2; i++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(screen.isFinishing());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void theFromPopupMarksTheAccount() throws Exception {
        ComposeActivity screen = compose(0, null);
        // Forty rounds of idling and a 5 ms sleep give the screen about 200 ms before the From
        // popup is opened.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(5);
        }
        screen.findViewById(R.id.tvFrom).performClick();
        idle();
        ListView accounts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        View first = row(accounts, 0);
        assertEquals("alice@mail.example", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        // The popup's first row must be alice, marked with ivSelected.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivSelected).getVisibility());
    }

    /** Picks file through the file chooser, as the attachment popup starts it. */
    private void pick(ComposeActivity screen, File file) {
        // The popup's local-file button must start the chooser for a result. The answer carries
        // the file as a file Uri.
        screen.findViewById(R.id.btnAtt).performClick();
        clickInPopup(R.id.btnLocalFile);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, int bytes) throws Exception {
        // Writes the given number of zero bytes into the cache directory.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void attachesFilesRemovesOneAndSends() throws Exception {
        ComposeActivity screen = compose(0, null);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        pick(screen, file("notes.txt", 2048));
        toast(R.string.file_upload_success_pormpt);
        // Resetting the toasts keeps the first upload's success toast from satisfying the second
        // wait.
        ShadowToast.reset();
        pick(screen, file("plan.txt", 3072));
        toast(R.string.file_upload_success_pormpt);
        assertEquals(2, list.getAdapter().getCount());
        // 2048 bytes are shown as "2K".
        assertEquals("2K", ((TextView) row(list, 0).findViewById(R.id.tvFileSize)).getText().toString());

        // Removing the first row leaves plan.txt, which must be the only attachment bob receives.
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "Files");
        screen.findViewById(R.id.btnSend).performClick();
        toast(R.string.send_success);
        List<Attachment> att = bobs("Files").getAtt();
        assertEquals(1, att.size());
        assertEquals("plan.txt", att.get(0).getName());
    }

    /** A removed row takes only its own upload along, also after a failed upload or during one. */
    @Test
    public void aRemovedRowTakesOnlyItsOwnAttachment() throws Exception {
        ComposeActivity screen = compose(0, null);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // gone.txt is never written, so its upload fails and row 0 keeps the failure prompt. Row 1
        // is then removed twice: plan.txt after its upload finished, and notes.txt while its
        // upload may still be running.
        pick(screen, new File(app.getCacheDir(), "gone.txt"));
        String failed = app.getString(R.string.file_upload_faild_pormpt);
        until("upload failed", () -> failed.equals(((AccessoryBean) list.getAdapter().getItem(0)).getPrompt()));
        pick(screen, file("plan.txt", 3072));
        toast(R.string.file_upload_success_pormpt);
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        pick(screen, file("notes.txt", 2048));
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        toast(R.string.save_success);
        // After saving, only the failed row remains. The sent mail must carry no attachment, so
        // neither removed upload may be kept.
        assertEquals(1, list.getAdapter().getCount());

        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "No files");
        screen.findViewById(R.id.btnSend).performClick();
        toast(R.string.send_success);
        assertTrue(bobs("No files").getAtt().isEmpty());
    }

    /** An upload still on its way when the next pick is refused keeps its result. */
    @Test
    public void anUploadOutlivesARefusedPick() throws Exception {
        ComposeActivity screen = compose(0, null);
        // big is 5 × 1048576 bytes and is picked right after notes.txt, without waiting for that
        // upload's toast.
        File big = file("big.bin", 5 * 1048576);
        pick(screen, file("notes.txt", 2048));
        // the next pick comes before the upload's answer
        screen.findViewById(R.id.btnAtt).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnLocalFile).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // The refused pick must not drop the pending notes.txt upload: after saving and sending,
        // bob must get one attachment.
        assertEquals(app.getString(R.string.file_single_faild_pormpt), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnSave).performClick();
        toast(R.string.save_success);
        type(screen, R.id.etTo, "bob@mail.example");
        type(screen, R.id.etSubject, "Notes");
        screen.findViewById(R.id.btnSend).performClick();
        toast(R.string.send_success);
        assertEquals(1, bobs("Notes").getAtt().size());
    }

    @Test
    public void attachmentLimitsAreRefused() throws Exception {
        ComposeActivity screen = compose(0, null);
        File big = new File(app.getCacheDir(), "big.bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength gives the file 5 MB without writing its bytes.
            raf.setLength(5 * 1048576);
        }
        pick(screen, big);
        assertEquals(app.getString(R.string.file_single_faild_pormpt), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

        // a forward carrying 20 attachments takes no more; 11 of 5,000,000 bytes are over 50 MB
        for (int[] limit : new int[][] {{20, 100, R.string.file_limit_faild_pormpt}, {11, 5000000, R.string.file_size_faild_pormpt}}) {
            List<Attachment> atts = new ArrayList<Attachment>();
            for (int i = 0; i < limit[0]; i++) {
                Attachment att = new Attachment();
                att.setId(String.valueOf(i));
                att.setName("f" + i + ".txt");
                att.setSize(String.valueOf(limit[1]));
                att.setType("text/plain");
                atts.add(att);
            }
            // copy rebuilds the fetched Mail with its att field replaced by the generated list.
            // The attach button must then refuse before any chooser starts.
            Mail mail = copy(message(INBOX, "Lunch?"), json -> json.add("att", new Gson().toJsonTree(atts)));
            ComposeActivity forward = compose(2, mail);
            forward.findViewById(R.id.btnAtt).performClick();
            clickInPopup(R.id.btnLocalFile);
            assertEquals(app.getString(limit[2]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(forward).getNextStartedActivityForResult());
        }
    }
}
