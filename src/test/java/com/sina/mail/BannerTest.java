/*
 * Tests the banner over the mail list. A MailService built with Robolectric and advanced by minute
 * ticks pulls display notices, and MainActivity shows them in the banner. Tapping the thumbnail
 * opens WebActivity with the display's link and records a click time in the db_mail database. The
 * close button hides the banner, and it stays hidden when another folder is opened.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.sina.mail.model.Display;
import com.sina.mail.service.MailService;
import com.sina.mail.storage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner over the mail list. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends MainScreenTestSupport {

    private static View banner(MainActivity main) {
        return shown(main).findViewById(R.id.banner);
    }

    private static Display thumbnail(MainActivity main) {
        // The thumbnail's tag holds the Display it shows and is null until one is bound. The waits
        // below rely on that.
        return (Display) shown(main).findViewById(R.id.ivThumbnail).getTag();
    }

    /** MailService pulls the notices on the minute ticks; it stores the displays and announces them. */
    private void servicePullsNotices() throws Exception {
        localHour(12);
        Robolectric.buildService(MailService.class).create();
        tick(3);
        // A stored notice id above zero is the sign that the pull has finished and saved
        // something.
        until("notices pulled", () -> new AppSettings(app).getNoticeId() > 0);
    }

    private long clickTime(int id) {
        // Reads clicktime straight from t_display in read-only mode. The database is closed in
        // finally even when the row is missing and getLong throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_mail").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select clicktime from t_display where id = ?", new String[] { String.valueOf(id) })) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void displaysFromTheServerShowATapOpensTheLinkAndCloseHides() throws Exception {
        MainActivity main = openMain();
        assertEquals(View.GONE, banner(main).getVisibility());
        servicePullsNotices();
        until("banner", () -> banner(main).getVisibility() == View.VISIBLE && thumbnail(main) != null);
        Display display = thumbnail(main);
        // The shown display is expected to have id 2; its stored clicktime is checked after the
        // tap.
        assertEquals(2, display.getId());

        shown(main).findViewById(R.id.ivThumbnail).performClick();
        Intent web = next(main, WebActivity.class);
        assertEquals(display.getLink(), web.getStringExtra("url"));
        assertTrue(clickTime(2) > 0);

        shown(main).findViewById(R.id.ivClose).performClick();
        until("banner closed", () -> banner(main).getVisibility() == View.GONE);
        // closed: the next list shows no banner for a while
        openFolder(main, "Sent");
        until("sent", () -> "Sent".equals(title(main)));
        assertEquals(View.GONE, banner(main).getVisibility());
    }

    @Test
    public void displaysStoredBeforeShowAtOnce() throws Exception {
        // Here the pull happens before the main screen opens, so the banner must be filled from
        // the displays already stored.
        servicePullsNotices();
        MainActivity main = openMain();
        until("banner", () -> thumbnail(main) != null);
        assertEquals(View.VISIBLE, banner(main).getVisibility());
    }
}
