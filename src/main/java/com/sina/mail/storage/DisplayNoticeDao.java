package com.sina.mail.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.model.Display;
import com.sina.mail.model.Notice;
import com.sina.mail.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Display and notice Data Access Object: the images the client shows (t_display) and the notices
 * already shown (t_notice, by the md5 of their content). Errors are left to MailStore, which runs
 * each call in one transaction.
 */
final class DisplayNoticeDao {

    private SQLiteDatabase db = null;

    public DisplayNoticeDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The given displays take the place of the stored ones; null keeps the stored ones.
     */
    public final void replaceDisplays(List<Display> displays) {
        if (displays == null) {
            return;
        }
        db.delete("t_display", null, null);
        for (Display display : displays) {
            ContentValues values = new ContentValues();
            values.put("id", display.getId());
            values.put("position", display.getPosition());
            values.put("hidden", display.getHidden());
            values.put("image", display.getImage());
            values.put("link", display.getLink());
            values.put("clicktime", 0);
            db.replace("t_display", null, values);
        }
    }

    /**
     * The banners of the mail list: the displays that are not hidden and not the splash image.
     */
    public final List<Display> getActiveDisplays() {
        return query("hidden = 0 and position <> ?", new String[] { String.valueOf(Display.Splash) });
    }

    /**
     * The display shown at a position, null when there is none.
     */
    public final Display getDisplayByPosition(int position) {
        List<Display> displays = query("hidden = 0 and position = ?", new String[] { String.valueOf(position) });
        return displays.isEmpty() ? null : displays.get(0);
    }

    /**
     * Records when the display was clicked.
     */
    public final void updateClickTime(int id) {
        ContentValues values = new ContentValues();
        values.put("clicktime", System.currentTimeMillis());
        db.update("t_display", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * True when the notice was shown before, so it must not be shown again.
     */
    public final boolean isNoticeSeen(Notice notice) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select id from t_notice where md5 = ?", new String[] { noticeMd5(notice) });
            return cursor.getCount() > 0;
        } finally {
            MailStore.closeCursor(cursor);
        }
    }

    /**
     * Records the notice as shown.
     */
    public final void markNoticeSeen(Notice notice) {
        ContentValues values = new ContentValues();
        values.put("md5", noticeMd5(notice));
        values.put("time", System.currentTimeMillis());
        db.insert("t_notice", null, values);
    }

    private static String noticeMd5(Notice notice) {
        StringBuilder content = new StringBuilder();
        if (notice.getApns() != null) {
            content.append(notice.getApns().getAlert());
        }
        if (notice.getActs() != null) {
            for (String act : notice.getActs()) {
                content.append('|').append(act);
            }
        }
        return Md5Util.md5(content.toString());
    }

    private List<Display> query(String where, String[] args) {
        List<Display> displays = new ArrayList<Display>();
        Cursor cursor = null;
        try {
            cursor = db.query("t_display", null, where, args, null, null, "position, id");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Display display = new Display();
                display.setId(cursor.getInt(cursor.getColumnIndex("id")));
                display.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                display.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
                display.setImage(cursor.getString(cursor.getColumnIndex("image")));
                display.setLink(cursor.getString(cursor.getColumnIndex("link")));
                displays.add(display);
            }
        } finally {
            MailStore.closeCursor(cursor);
        }
        return displays;
    }
}
