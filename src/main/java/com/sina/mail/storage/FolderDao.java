package com.sina.mail.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder Data Access Object: the folder menu of each account (t_menu), in menu order (sequence),
 * with the hidden flag and the unread counts. Errors are left to MailStore, which runs each call
 * in one transaction.
 */
final class FolderDao {
    private SQLiteDatabase db = null;

    public FolderDao(Context context, SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The folders of an account in menu order; hidden ones only when withHidden is true.
     */
    public final List<Folder> getFolders(boolean withHidden, String uid) {
        if (withHidden) {
            return query("uid = ?", new String[] { uid });
        }
        return query("uid = ? and isHide = 0", new String[] { uid });
    }

    /**
     * Null when the account has no such folder.
     */
    public final Folder getFolder(String uid, int fid) {
        List<Folder> folders = query("uid = ? and fid = ?", new String[] { uid, String.valueOf(fid) });
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * The folders with the given ids, e.g. the tags of a mail, in menu order.
     */
    public final List<Folder> getFoldersByIds(String uid, List<Integer> ids) {
        List<Folder> result = new ArrayList<Folder>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        for (Folder folder : query("uid = ?", new String[] { uid })) {
            if (ids.contains(folder.getFid())) {
                result.add(folder);
            }
        }
        return result;
    }

    /**
     * The folders of the other mailboxes the account collects (pop), which mail can be sent from.
     */
    public final List<Folder> getPopFolders(String uid) {
        return query("uid = ? and pop = 1", new String[] { uid });
    }

    /**
     * The folders offered by the folder chooser of a mail in folder fid. type 1: where the mail
     * can be moved, the folders that hold mail other than fid; type 2: the tags it can get, the
     * star folder and the user's folders; type 3: where a mail seen in a view (star, subscribed,
     * a user's folder) can be moved, every folder that holds mail. The views all mail (0), star
     * (70) and subscribed (6), the drafts (2) and the network disk (-9221) hold no mail that can be
     * moved there.
     */
    public final List<Folder> queryFoldersByType(int fid, int type, String uid) {
        List<Folder> result = new ArrayList<Folder>();
        for (Folder folder : query("uid = ?", new String[] { uid })) {
            int id = folder.getFid();
            boolean user = folder.getFlags().isUser();
            if (type == 2) {
                if (user || id == 70) {
                    result.add(folder);
                }
            } else if (!user && id > 0 && id != 70 && id != 6 && id != 2 && (type != 1 || id != fid)) {
                result.add(folder);
            }
        }
        return result;
    }

    /**
     * Stores the account's folders as given: the list order becomes the menu order, each folder
     * keeps its hidden flag. Folders not in the list are removed.
     */
    public final void saveFolders(List<Folder> folders, String uid) {
        db.delete("t_menu", "uid = ?", new String[] { uid });
        for (int i = 0; i < folders.size(); i++) {
            Folder folder = folders.get(i);
            FolderFlag flags = folder.getFlags() != null ? folder.getFlags() : new FolderFlag();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("fid", String.valueOf(folder.getFid()));
            values.put("fname", folder.getFname());
            values.put("msgcount", folder.getMsgcount());
            values.put("unreadmsgcount", folder.getUnreadmsgcount());
            values.put("sys", flags.isSys() ? 1 : 0);
            values.put("user", flags.isUser() ? 1 : 0);
            values.put("pop", flags.isPop() ? 1 : 0);
            values.put("color", folder.getColor());
            values.put("icon", folder.getIcon());
            values.put("isHide", folder.getIsHide());
            values.put("sequence", i);
            db.insert("t_menu", null, values);
            folder.setSequence(i);
        }
    }

    /**
     * Merges the server's folder list into the stored one and returns the folders the menu shows.
     * Stored folders keep their place and hidden flag and take the server's names, flags, colors
     * and counts; new folders go to the end; folders the server no longer has are dropped. A null
     * list only reads the stored folders.
     */
    public final List<Folder> syncFolders(List<Folder> folders, String uid) {
        if (folders != null) {
            Map<Integer, Folder> stored = new HashMap<Integer, Folder>();
            for (Folder folder : query("uid = ?", new String[] { uid })) {
                stored.put(folder.getFid(), folder);
            }
            List<Folder> merged = new ArrayList<Folder>();
            for (Folder folder : folders) {
                Folder old = stored.get(folder.getFid());
                folder.setSequence(old != null ? old.getSequence() : stored.size() + merged.size());
                folder.setIsHide(old != null ? old.getIsHide() : 0);
                merged.add(folder);
            }
            Collections.sort(merged);
            saveFolders(merged, uid);
        }
        return getFolders(false, uid);
    }

    public final void setUnreadCount(String uid, int fid, int count) {
        ContentValues values = new ContentValues();
        values.put("unreadmsgcount", count);
        db.update("t_menu", values, "uid = ? and fid = ?", new String[] { uid, String.valueOf(fid) });
    }

    /**
     * Moves count unread mails from folder fid to folder toFid, e.g. after a move or a delete, and
     * returns the new unread count of fid, which does not go below 0.
     */
    public final int moveUnreadCount(String uid, int fid, int toFid, int count) {
        Folder from = getFolder(uid, fid);
        int left = from != null ? Math.max(0, from.getUnreadmsgcount() - count) : 0;
        setUnreadCount(uid, fid, left);
        Folder to = getFolder(uid, toFid);
        if (to != null) {
            setUnreadCount(uid, toFid, to.getUnreadmsgcount() + count);
        }
        return left;
    }

    private List<Folder> query(String where, String[] args) {
        List<Folder> folders = new ArrayList<Folder>();
        Cursor cursor = null;
        try {
            cursor = db.query("t_menu", null, where, args, null, null, "sequence");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Folder folder = new Folder();
                folder.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
                folder.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                folder.setMsgcount(cursor.getInt(cursor.getColumnIndex("msgcount")));
                folder.setUnreadmsgcount(cursor.getInt(cursor.getColumnIndex("unreadmsgcount")));
                FolderFlag flags = new FolderFlag();
                flags.setSys(cursor.getInt(cursor.getColumnIndex("sys")) == 1);
                flags.setUser(cursor.getInt(cursor.getColumnIndex("user")) == 1);
                flags.setPop(cursor.getInt(cursor.getColumnIndex("pop")) == 1);
                folder.setFlags(flags);
                folder.setColor(cursor.getString(cursor.getColumnIndex("color")));
                folder.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                folder.setIsHide(cursor.getInt(cursor.getColumnIndex("isHide")));
                folder.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                folders.add(folder);
            }
        } finally {
            MailStore.closeCursor(cursor);
        }
        return folders;
    }
}
