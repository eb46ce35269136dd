/*
 * Tests the mail reader screen: loading and showing a mail, paging between mails, keeping bodies
 * for offline use, opening attachments, and keeping delete and body-load results attached to the
 * right mail. Most tests open a folder position through the support helpers, wait until the
 * WebView's last loaded HTML contains expected text, and then check views, the server's read flags
 * or the local data store. Paging is asymmetric: btnLast moves to the following position and
 * btnNext to the preceding one, as the paging and deleting tests show.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.model.AccessoryBean;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.UploadAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reading a mail and the faults it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ReadMailTest extends MailTestSupport {

    /**
     * Reads a TextView's current text as a plain string, so assertions compare against literals.
     */
    static String text(ReadMailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The HTML last loaded into the reader's WebView ("" before any). */
    static String body(ReadMailActivity screen) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) screen.findViewById(R.id.webContent))
                .getLastLoadDataWithBaseURL();
        // Robolectric records only the last loadDataWithBaseURL call; before any load this is
        // null, which is returned as an empty string so contains() checks simply stay false.
        return data == null ? "" : data.data;
    }

    @Test
    public void readsAMailPagesToTheNextAndKeepsItForOffline() throws Exception {
        ReadMailActivity screen = read(INBOX, 0);
        until("body", () -> body(screen).contains("photos from the trip"));
        assertEquals("Trip photos", text(screen, R.id.tvSubject));
        assertEquals("Bob <bob@mail.example>", text(screen, R.id.tvFromTo));
        assertEquals("Alice <alice@mail.example>", text(screen, R.id.tvTo));
        // The detail block starts hidden and the detail button reveals it; the attachment list
        // checked next lies inside it.
        assertEquals(View.GONE, screen.findViewById(R.id.llDetail).getVisibility());
        screen.findViewById(R.id.btnDetail).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDetail).getVisibility());
        ListView atts = (ListView) screen.findViewById(R.id.listAtt);
        assertEquals(2, atts.getAdapter().getCount());
        assertEquals("sunset.png", ((TextView) row(atts, 0).findViewById(R.id.tvName)).getText().toString());
        // The star image is compared by the resource it was created from, since drawables have no
        // simpler identity to check.
        assertEquals(R.drawable.read_star,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.ivStar)).getDrawable()).getCreatedFromResId());

        String mid = screen.mails.get(0).getMid();
        until("marked read on the server", () -> isRead(INBOX, "Trip photos"));
        // Once the mail is shown and marked read, its body is stored per user, folder and mid,
        // which is what the offline read below relies on.
        assertNotNull(app.getDataStore().getMail(app.getAccessToken().getUid(), INBOX, mid).getBody());

        // btnLast moves from position 0 to position 1, the meeting mail, and btnNext then shows
        // because there is a mail back at position 0.
        screen.findViewById(R.id.btnLast).performClick();
        until("next mail", () -> body(screen).contains("room 3"));
        assertEquals("Project meeting on Friday", text(screen, R.id.tvSubject));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNext).getVisibility());

        // offline: the cached body shows
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Both Wi-Fi and the active network are removed so the screen sees no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReadMailActivity offline = read(INBOX, 0);
        // With no network the screen warns by toast yet still shows the body stored above instead
        // of leaving the view empty.
        assertEquals(app.getString(R.string.hint_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(body(offline).contains("photos from the trip"));
    }

    /**
     * Wraps the checked exceptions of the server lookup in an AssertionError so this can be used
     * inside an until() condition lambda.
     */
    private boolean isRead(int fid, String subject) {
        try {
            return find(fid, subject).getFlags().isRead();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void opensTheMailOfANotification() throws Exception {
        String mid = find(INBOX, "Lunch?").getMid();
        // A notification opens the reader with only a folder id and a mid, not a list position, so
        // the screen must load that one mail by its id.
        Intent intent = new Intent(app, ReadMailActivity.class).putExtra("notice_fid", INBOX).putExtra("notice_mid", mid);
        ReadMailActivity screen = start(ReadMailActivity.class, intent);
        until("loaded", () -> body(screen).contains("Lunch next week?"));
        assertEquals("Lunch?", text(screen, R.id.tvSubject));
        assertEquals("Dave <dave@elsewhere.example>", text(screen, R.id.tvFromTo));
    }

    @Test
    public void showsInlineImagesThroughTheirAttachment() throws Exception {
        File png = new File(app.getCacheDir(), "pic.png");
        // A few bytes with a .png name are enough here; the test checks only the rewritten link,
        // not an image.
        java.nio.file.Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        AccessoryBean file = new AccessoryBean();
        file.setFileName("pic.png");
        file.setFilePath(png.getPath());
        file.setType("image/png");
        Attachment att = ((UploadAttachment) call(api -> api.uploadAttachment(file)).value).getFile();
        // The body refers to the uploaded file by a cid: link named after it, and the mail carries
        // that attachment id.
        call(api -> api.sendMessage("alice@mail.example", null, null, "Picture", "<p>look</p><img src=\"cid:pic.png\">",
                att.getId(), null, null, null));

        ReadMailActivity screen = read(INBOX, 0);
        until("body", () -> body(screen).contains("look"));
        // The cid: reference is replaced by the attachment's download URL with "&k=" and the
        // current access token appended, so the WebView can fetch it without a session.
        assertTrue(body(screen), body(screen).contains("<img src=\"" + att.getDownload() + "&k=" + app.getAccessToken().getAccessToken() + "\">"));
    }

    @Test
    public void anAttachmentOpensDownloadThenPreview() throws Exception {
        ReadMailActivity screen = read(INBOX, 0);
        until("body", () -> body(screen).contains("photos"));
        ListView atts = (ListView) screen.findViewById(R.id.listAtt);
        clickRow(atts, 0);
        // The first click, with nothing on disk yet, leads to the download screen, which receives
        // the attachment itself.
        Attachment att = (Attachment) next(screen, DownloadActivity.class).getSerializableExtra("attachment");
        assertEquals("sunset.png", att.getName());

        // An empty file created at the download directory under the app's package name counts as
        // already downloaded, so the same click now goes to the preview screen instead.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/download/attachment");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, att.getDownloadFilename()).createNewFile());
        clickRow(atts, 0);
        Intent preview = next(screen, PreviewActivity.class);
        assertTrue(((Attachment) preview.getSerializableExtra("attachment")).getDownload().endsWith(att.getDownloadFilename()));
    }

    @Test
    public void aMailWithoutAttachmentListShowsItsBody() throws Exception {
        MailContent content = list(INBOX);
        // Replaces the mail at position 2 with a copy that has a body and no attachment list, so
        // the screen can show it without fetching anything.
        content.getMails().set(2, copy(content.getMails().get(2), json -> {
            json.addProperty("body", "<p>kept body</p>");
            json.remove("att");
        }));
        Bundle extras = new Bundle();
        extras.putSerializable("folder", folder(INBOX));
        extras.putInt("position", 2);
        extras.putSerializable("mailContent", content);
        ReadMailActivity screen = Robolectric.buildActivity(ReadMailActivity.class,
                new Intent(app, ReadMailActivity.class).putExtras(extras)).setup().get();
        // The stored body is loaded as it is, with no server round trip, so it is checked straight
        // away without waiting.
        assertEquals("<p>kept body</p>", body(screen));
    }

    /** Body loads are tagged apart from the action codes: a mail at position 11 or 12 stays put. */
    @Test
    public void loadTagsDoNotCollideWithActionCodes() throws Exception {
        // Ten new mails push the three existing inbox mails down to positions 10, 11 and 12.
        for (int i = 0; i < 10; i++) {
            final String subject = "note " + i;
            Reply sent = call(api -> api.sendMessage("alice@mail.example", null, null, subject, "<p>n</p>", null, null, null, null));
            assertNotNull(sent.error, sent.value);
        }
        // position 11 (code of a move) is unread: its load and read mark must not move it away
        ReadMailActivity screen = read(INBOX, 11);
        until("body", () -> body(screen).contains("room 3"));
        until("marked read", () -> isRead(INBOX, "Project meeting on Friday"));
        idle();
        assertEquals("Project meeting on Friday", text(screen, R.id.tvSubject));
        // 10 sent mails plus the 3 existing ones make 13; the list must keep every mail after the
        // load and the read mark.
        assertEquals(13, screen.mails.size());
        assertFalse(screen.isFinishing());

        // position 12 (code of a delete): a failed delete reports its error, the body stays
        ReadMailActivity second = read(INBOX, 12);
        until("body", () -> body(second).contains("Lunch next week?"));
        String mid = second.mails.get(12).getMid();
        // The mail is removed from the inbox and then from the trash on the server first, so the
        // screen's own delete afterwards has nothing to delete and fails.
        call(api -> api.deleteMessage(INBOX, mid));
        call(api -> api.deleteMessage(TRASH, mid));
        second.findViewById(R.id.btnDelete).performClick();
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        // Waits for a toast other than the no-network warning, which is the answer to the failed
        // delete.
        until("delete answered", () -> ShadowToast.shownToastCount() > 0
                && !app.getString(R.string.hint_no_network).equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves the body in view and does not switch to the reload layout.
        assertEquals(View.VISIBLE, second.findViewById(R.id.llBody).getVisibility());
        assertNotEquals(View.VISIBLE, second.findViewById(R.id.llReload).getVisibility());
    }

    @Test
    public void aReceivedMailShowsWithScriptsOff() throws Exception {
        ReadMailActivity screen = read(INBOX, 0);
        until("body", () -> body(screen).contains("photos from the trip"));
        assertFalse(((WebView) screen.findViewById(R.id.webContent)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aLaunchWithoutAMailCloses() {
        // A position alone, with no folder or mail list, is not enough to show anything, so the
        // screen finishes right away.
        ReadMailActivity screen = start(ReadMailActivity.class, new Intent(app, ReadMailActivity.class).putExtra("position", 0));
        assertTrue(screen.isFinishing());
    }

    /** A body that comes after the user paged on is kept for its own mail, not the one shown. */
    @Test
    public void aLateBodyStaysWithItsMail() throws Exception {
        String first = find(INBOX, "Trip photos").getMid();
        // Starts at position 1, steps back to 0 and returns to 1, so the fetch for position 0 can
        // finish while position 1 is on screen.
        ReadMailActivity screen = read(INBOX, 1);
        until("body", () -> body(screen).contains("room 3"));
        screen.findViewById(R.id.btnNext).performClick();
        screen.findViewById(R.id.btnLast).performClick();
        // Waits until the mail at position 0 has been stored locally, which shows its late result
        // has arrived.
        until("first mail fetched", () -> app.getDataStore().getMail(app.getAccessToken().getUid(), INBOX, first) != null);
        idle();
        screen.findViewById(R.id.btnReply).performClick();
        // The reply goes to the mail on screen, so the late result for position 0 must not have
        // replaced it.
        assertEquals("Project meeting on Friday", ((Mail) next(screen, ComposeActivity.class).getSerializableExtra("mail")).getSubject());
    }

    /** Deleting leaves only the paging buttons that lead to a mail. */
    @Test
    public void deletingKeepsThePagingButtonsInRange() throws Exception {
        MailContent content = list(INBOX);
        // Keeps only the first three mails and opens the middle one, so each delete can be checked
        // against a known list size.
        content.setMails(new java.util.ArrayList<Mail>(content.getMails().subList(0, 3)));
        Bundle extras = new Bundle();
        extras.putSerializable("folder", folder(INBOX));
        extras.putInt("position", 1);
        extras.putSerializable("mailContent", content);
        ReadMailActivity screen = start(ReadMailActivity.class, new Intent(app, ReadMailActivity.class).putExtras(extras));
        // After the first delete two mails remain: no following mail, so btnLast hides, and a
        // preceding one, so btnNext shows; after the second delete one mail remains and both hide.
        for (int left = 2; left > 0; left--) {
            final int size = left;
            screen.findViewById(R.id.btnDelete).performClick();
            press(android.app.AlertDialog.BUTTON_POSITIVE);
            until("deleted", () -> screen.mails.size() == size);
            assertEquals(View.GONE, screen.findViewById(R.id.btnLast).getVisibility());
            assertEquals(size == 2 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.btnNext).getVisibility());
        }
    }
}
