/*
 * Keeps a per-user history of search keys in t_search_record. saveSearchRecord looks up the uid
 * and key pair through querySearchRecords, then either inserts a row or only refreshes its
 * search_time. querySearchRecords returns records newest first, capped at six. Errors are logged
 * through MailStore.logError and swallowed.
 */
package com.sina.mail.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.model.SearchRecord;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search record Data Access Object
 */
final class SearchRecordDao {

    private SQLiteDatabase db = null;

    public SearchRecordDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * An empty uid or key drops that filter, so with both empty the result is the six newest
     * records across all users.
     */
    public final List<SearchRecord> querySearchRecords(String uid, String searchKey) {
        Cursor cursor = null;
        List<SearchRecord> searchRecords = new ArrayList<SearchRecord>();
        try {
            StringBuffer sql = new StringBuffer("select * from t_search_record where 1 = 1");
            List<String> condition = new ArrayList<String>();
            if (!StringUtils.isEmpty(uid)) {
                sql.append(" and uid = ? ");
                condition.add(uid);
            }
            if (!StringUtils.isEmpty(searchKey)) {
                sql.append(" and search_key = ? ");
                condition.add(searchKey);
            }
            sql.append(" order by search_time desc ");
            cursor = db.rawQuery(sql.toString(), condition.toArray(new String[condition.size()]));
            if (cursor != null && cursor.getCount() > 0) {
                // The loop still walks the remaining rows after the sixth record; they are simply
                // not added.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // keep at most the six newest records
                    if (searchRecords.size() < 6) {
                        SearchRecord searchRecord = new SearchRecord();
                        searchRecord.setSearchKey(cursor.getString(cursor.getColumnIndex("search_key")));
                        searchRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        searchRecord.setSearchTime(cursor.getString(cursor.getColumnIndex("search_time")));
                        searchRecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        searchRecords.add(searchRecord);
                    }
                }
            }
            return searchRecords;
        } catch (Exception e) {
            MailStore.logError(e);
        } finally {
            MailStore.closeCursor(cursor);
        }
        // Reached after an exception; returns the records gathered before the failure.
        return searchRecords;
    }

    /**
     * synchronized keeps this read-then-write from interleaving only with other saves on the same
     * instance.
     */
    public final synchronized void saveSearchRecord(SearchRecord searchRecord) {
        try {
            List<SearchRecord> records = querySearchRecords(searchRecord.getUid(), searchRecord.getSearchKey());
            ContentValues values = new ContentValues();
            // With an empty key, the lookup ignores the key, so any record of the uid sends the
            // call to the update branch, whose where clause still matches on the key.
            if (StringUtils.isEmpty(records)) {
                values.put("search_key", searchRecord.getSearchKey());
                values.put("search_time", searchRecord.getSearchTime());
                values.put("uid", searchRecord.getUid());
                db.insert("t_search_record", null, values);
            } else {
                // Only the time changes, which moves the record to the top of the newest-first
                // list while keeping its id.
                values.put("search_time", searchRecord.getSearchTime());
                db.update("t_search_record", values, "uid = ? and search_key = ? ",
                        new String[] { searchRecord.getUid(), searchRecord.getSearchKey() });
            }
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

}
