/*
 * Checks MailDao's mail cache. Mail lists are stored per account and folder number, single mails
 * are read and replaced by mid, and clearCache drops everything. Search history is kept per user
 * as the six newest distinct keys. The content helper builds mails from lenient Gson JSON, so each
 * test mail fits on one line.
 */
package com.sina.mail.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sina.mail.app.App;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.SearchRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailCacheTest {
    private MailDao store;

    @Before
    public void setUp() {
        store = App.getInstance().getDataStore();
    }

    /**
     * Joins the JSON objects into one array for Gson. Msgcount is the array length while the
     * unread count is passed in separately, so the two can differ.
     */
    private static MailContent content(int unread, String... json) {
        MailContent content = new MailContent();
        Mail[] mails = new Gson().fromJson("[" + String.join(",", json) + "]", Mail[].class);
        content.setMails(Arrays.asList(mails));
        content.setMsgcount(mails.length);
        content.setUnreadcount(unread);
        return content;
    }

    @Test
    public void mailListIsCachedPerAccountAndFolder() {
        store.saveMailContent("a", 1, content(1,
                "{mid:'m1',date:'100',subject:'old',flags:{read:true}}",
                "{mid:'m2',date:'200',subject:'new',from:{name:'Li',email:'li@x.com'}}"));

        MailContent cached = store.getMailContent("a", 1);
        assertEquals(2, cached.getMsgcount());
        assertEquals(1, cached.getUnreadcount());
        // m2 was saved second but comes back first, consistent with its later date of 200 against
        // 100.
        assertEquals("new", cached.getMails().get(0).getSubject());
        assertEquals("li@x.com", cached.getMails().get(0).getFrom().getEmail());
        assertTrue(cached.getMails().get(1).getFlags().isRead());
        assertEquals("old", store.getMail("a", 1, "m1").getSubject());
        // A folder or account with nothing saved gives an empty list rather than null.
        assertTrue(store.getMailContent("a", 3).getMails().isEmpty());
        assertTrue(store.getMailContent("b", 1).getMails().isEmpty());
    }

    @Test
    public void updatedMailReplacesCachedOneAndClearEmptiesCache() {
        store.saveMailContent("a", 1, content(0, "{mid:'m1',date:'100',subject:'s'}"));
        // The update carries a body the saved mail lacked. It is matched by account a, folder 1
        // and mid m1.
        store.updateMail("a", 1, new Gson().fromJson("{mid:'m1',date:'100',body:'<p>hi</p>'}", Mail.class));
        assertEquals("<p>hi</p>", store.getMail("a", 1, "m1").getBody());

        store.clearCache();
        assertNull(store.getMail("a", 1, "m1"));
    }

    private static SearchRecord record(String key, String time) {
        SearchRecord record = new SearchRecord();
        record.setUid("a");
        record.setSearchKey(key);
        record.setSearchTime(time);
        return record;
    }

    @Test
    public void searchHistoryKeepsSixNewestWithoutRepeats() {
        for (int i = 1; i <= 7; i++) {
            store.saveSearchRecord(record("k" + i, "2020-01-0" + i));
        }
        // k1 is saved again with a newer time, and it must not become a second entry. It moves to
        // the front with 01-09, and the six newest distinct keys are then k1, k7, k6, k5, k4, k3,
        // so k2 falls out.
        store.saveSearchRecord(record("k1", "2020-01-09"));

        List<SearchRecord> records = store.getSearchRecords("a");
        assertEquals(6, records.size());
        assertEquals("k1", records.get(0).getSearchKey());
        assertEquals("k7", records.get(1).getSearchKey());
        // Records belong to a uid, and another uid sees none of them.
        assertTrue(store.getSearchRecords("b").isEmpty());
    }
}
