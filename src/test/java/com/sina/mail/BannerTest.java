package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.sina.mail.model.Display;
import com.sina.mail.service.MailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner over the mail list (issue 7, job 7). */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends MainScreenTestSupport {

    private static View banner(MainActivity main) {
        return shown(main).findViewById(R.id.banner);
    }

    private static Display thumbnail(MainActivity main) {
        return (Display) shown(main).findViewById(R.id.ivThumbnail).getTag();
    }

    /** The service's notice pull as it reaches MailService: the displays are stored and announced. */
    private void servicePullsNotices() throws Exception {
        Reply notices = call(api -> api.pullClientNotice("mac", "0"));
        Robolectric.buildService(MailService.class).create().get().onUploadResult(notices.value, 200, 1);
    }

    private long clickTime(int id) {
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
        servicePullsNotices();
        MainActivity main = openMain();
        until("banner", () -> thumbnail(main) != null);
        assertEquals(View.VISIBLE, banner(main).getVisibility());
    }
}
