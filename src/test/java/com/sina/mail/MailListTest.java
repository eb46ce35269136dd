/*
 * Covers the main screen's mail list: opening a mail from it, showing the cached list when the
 * server is down, and refresh with load-more paging. List positions include rows around the mails.
 * The first mail sits at position 2, and counts such as 2 + 20 + 1 add two rows before the mails
 * and one after them. Loading runs asynchronously, so every check on list content waits with
 * until.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A folder's mails on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MailListTest extends MainScreenTestSupport {

    @Test
    public void tappingTheFirstMailOpensThatMailAndMarksItRead() throws Exception {
        MainActivity main = openMain();
        ListView list = mailList(main);
        // The newest inbox mail is at position 2, right after the two leading rows.
        assertEquals(2, mailRow(main, "Trip photos"));
        clickRow(list, 2);
        Intent read = next(main, ReadMailActivity.class);
        // The read screen receives the whole folder listing plus an index into it. The opened mail
        // is resolved the same way here, and the -1 default would fail with an index error if the
        // extra were missing.
        int position = read.getIntExtra("position", -1);
        MailContent mails = (MailContent) read.getSerializableExtra("mailContent");
        assertEquals("Trip photos", mails.getMails().get(position).getSubject());

        // The inbox starts with two unread mails, shown as "Inbox(2)" in MainActivityTest. Opening
        // one must lower the server's count to 1 before the title and the menu badge are checked.
        until("read on the server", () -> {
            try {
                return list(INBOX).getUnreadcount() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Inbox(1)", title(main));
        assertEquals("1", menuCount(main, "Inbox"));
    }

    @Test
    public void showsTheCachedListWhenTheServerIsAway() throws Exception {
        // The first openMain loads and caches the inbox. The second activity is started with no
        // extras after the server has stopped, so its six rows can only come from that cache.
        openMain();
        server.stop();
        MainActivity again = start(MainActivity.class);
        until("cached mails", () -> again.mailFragment.getView() != null && mailList(again).getCount() == 6);
        assertEquals(4, mailRow(again, "Lunch?"));
    }

    @Test
    public void refreshShowsNewMailAndLoadMoreAppendsTheNextPage() throws Exception {
        MainActivity main = openMain();
        Oauth2AccessToken alice = app.getAccessToken();
        // Swaps in the other account's token so the following calls send as that account. The
        // original token is kept and restored before the list is refreshed.
        app.setAccessToken(login("bob@mail.example", "bob12345"));
        for (int i = 0; i < 20; i++) {
            final String subject = "Note " + i;
            call(api -> api.sendMessage("alice@mail.example", "", "", subject, "hi", "", "", "", ""));
        }
        app.setAccessToken(alice);

        main.mailFragment.refreshMails();
        // A first page of 2 leading rows, 20 mails and 1 trailing row means the 20 new notes fill
        // the whole page, and the newest one sits at position 2.
        until("first page", () -> mailList(main).getCount() == 2 + 20 + 1);
        assertTrue(((Mail) mailList(main).getItemAtPosition(2)).getSubject().startsWith("Note "));

        main.mailFragment.onLastItemVisible();
        // After load-more, the list holds 23 mails: the 20 notes plus the older inbox mails.
        // "Lunch?" at 2 + 22 is the 23rd and oldest mail, so the next page was appended after the
        // first rather than replacing it.
        until("next page", () -> mailList(main).getCount() == 2 + 23 + 1);
        assertEquals("Lunch?", ((Mail) mailList(main).getItemAtPosition(2 + 22)).getSubject());
    }
}
