/*
 * Stores the mail client's login accounts in the t_userconfig table and per-account signatures in
 * t_signature, using a SQLite database supplied by the caller. saveAccessToken and upsertToken
 * first look the uid up through getTokens, then either insert a new row or update the existing
 * one. Read methods turn rows into Oauth2AccessToken objects through parseToken. The status column
 * marks the active account: saveAccessToken clears it on every row and sets it on the saved one,
 * while upsertToken and deactivateAll never set it to 1. Each public method except the constructor
 * catches its own exceptions and passes them to MailStore.logError, so callers see empty, null or
 * partial results rather than failures.
 */
package com.sina.mail.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.R;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Account Data Access Object
 */
final class AccountDao {
    /**
     * Used only to read the default signature string resource in insertDefaultSignature.
     */
    private Context context;
    /**
     * Supplied by the caller and never opened or closed here; every query and write in the class
     * goes through this handle.
     */
    private SQLiteDatabase db = null;

    public AccountDao(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Saves a login and makes it the active account. Status -1 in the lookup applies no status
     * filter, so an existing row is found whether or not it is active.
     */
    public final void saveAccessToken(Oauth2AccessToken token) {
        try {
            List<Oauth2AccessToken> tokens = getTokens(token.getUid(), -1);
            // Insert branch, taken when StringUtils.isEmpty reports the lookup empty. When the uid
            // itself is empty, getTokens adds no UID filter, so any stored account sends the call
            // to the update branch instead.
            if (StringUtils.isEmpty(tokens)) {
                try {
                    // set all Oauth2AccessToken unactive
                    ContentValues values = new ContentValues();
                    // Clearing status on every row first ensures that after the next write only
                    // the saved account holds status 1. The two writes share no transaction, so if
                    // the second one throws, the error is logged and every row is left inactive.
                    values.put("status", 0);
                    db.update("t_userconfig", values, null, null);

                    // insert active Oauth2AccessToken
                    values = new ContentValues();
                    values.put("email", token.getEmail());
                    values.put("UID", token.getUid());
                    values.put("nickname", token.getNickname());
                    values.put("signature", token.getSignature());
                    values.put("status", 1);
                    values.put("upload_link", token.getUploadLink());
                    values.put("accessToken", token.getAccessToken());
                    values.put("expires_in", token.getExpiresTime());
                    values.put("refresh_token", token.getRefreshToken());
                    values.put("phone_number", token.getPhone_number());
                    values.put("create_date", DateUtils.getCurrentTime());
                    values.put("code", token.getCode());
                    // If the table's schema raises a uniqueness conflict, replace deletes the
                    // conflicting row and inserts this one rather than failing.
                    db.replace("t_userconfig", null, values);
                } catch (Exception e) {
                    MailStore.logError(e);
                }
                // Runs outside the inner try, so the default signature row is inserted even when
                // the account write above failed.
                insertDefaultSignature(token);
            } else {
                try {
                    // set all Oauth2AccessToken unactive
                    ContentValues values = new ContentValues();
                    values.put("status", 0);
                    db.update("t_userconfig", values, null, null);

                    // update active Oauth2AccessToken
                    values = new ContentValues();
                    values.put("email", token.getEmail());
                    values.put("nickname", token.getNickname());
                    values.put("signature", token.getSignature());
                    values.put("status", 1);
                    values.put("upload_link", token.getUploadLink());
                    values.put("accessToken", token.getAccessToken());
                    values.put("phone_number", token.getPhone_number());
                    values.put("expires_in", token.getExpiresTime());
                    values.put("refresh_token", token.getRefreshToken());
                    values.put("code", token.getCode());
                    // The existing row keeps its UID and create_date; only the listed columns
                    // change, and status goes back to 1 after the blanket reset above.
                    db.update("t_userconfig", values, "UID = ? ", new String[] { token.getUid() });
                } catch (Exception e) {
                    MailStore.logError(e);
                }
            }
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Insert the default signature for a new account
     */
    private void insertDefaultSignature(Oauth2AccessToken token) {
        try {
            ContentValues values = new ContentValues();
            values.put("signature", context.getString(R.string.mail_defaul_signature));
            values.put("uid", token.getUid());
            values.put("CreateDate", DateUtils.getCurrentTime());
            // A plain insert, so each call adds a new row; getSignature resolves several rows for
            // one uid by keeping the last one it reads.
            db.insert("t_signature", null, values);
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * update user signature data
     *
     * @param uid
     * @param signature
     */
    public final void updateSignature(String uid, String signature) {
        try {
            ContentValues values = new ContentValues();
            values.put("signature", signature);
            // Only t_signature changes; the signature column of t_userconfig, written by
            // saveAccessToken and upsertToken, stays as it was. If no row matches the uid, nothing
            // changes and no row is created.
            db.update("t_signature", values, " uid = ? ", new String[] { uid });
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Query the signature of a user, empty if none is stored
     */
    public final String getSignature(String uid) {
        String signature = "";
        Cursor c = null;
        try {
            List<String> condition = new ArrayList<String>();
            StringBuffer sql = new StringBuffer(" select * from t_signature where uid = ? ");
            condition.add(uid);
            c = db.rawQuery(sql.toString(), condition.toArray(new String[condition.size()]));
            if (c != null && c.getCount() > 0) {
                // Each matching row overwrites the previous value, so with several rows the last
                // one the query returns wins; the query has no order clause.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    signature = c.getString(c.getColumnIndex("signature"));
                }
            } else {
                // Also reached when the cursor is null; the finally block still closes the cursor
                // on this early return.
                return "";
            }
        } catch (Exception e) {
            MailStore.logError(e);
        } finally {
            MailStore.closeCursor(c);
        }
        // After an exception this is "" or the last signature read before the failure.
        return signature;
    }

    /**
     * update user phone number
     *
     * @param phoneNumber
     * @param uid
     */
    public final void updatePhoneNumber(String phoneNumber, String uid) {
        try {
            ContentValues values = new ContentValues();
            values.put("phone_number", phoneNumber);
            // Changes only t_userconfig; a uid with no row leads to no change and no new row.
            db.update("t_userconfig", values, "UID = ? ", new String[] { uid });
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Like saveAccessToken but leaves activation alone: a new account is stored with status 0 and
     * an existing row keeps its current status, so adding an account this way does not switch the
     * active one.
     */
    public final void upsertToken(Oauth2AccessToken token) {
        try {
            List<Oauth2AccessToken> tokens = getTokens(token.getUid(), -1);
            if (StringUtils.isEmpty(tokens)) {
                // The signature row is written before the account row, so it remains even if the
                // account insert fails.
                insertDefaultSignature(token);
                ContentValues values = new ContentValues();
                values.put("email", token.getEmail());
                values.put("UID", token.getUid());
                values.put("nickname", token.getNickname());
                values.put("signature", token.getSignature());
                values.put("status", 0);
                values.put("upload_link", token.getUploadLink());
                values.put("accessToken", token.getAccessToken());
                values.put("refresh_token", token.getRefreshToken());
                values.put("phone_number", token.getPhone_number());
                values.put("expires_in", token.getExpiresTime());
                values.put("create_date", DateUtils.getCurrentTime());
                values.put("code", token.getCode());
                db.insert("t_userconfig", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("email", token.getEmail());
                values.put("nickname", token.getNickname());
                values.put("signature", token.getSignature());
                values.put("upload_link", token.getUploadLink());
                values.put("accessToken", token.getAccessToken());
                values.put("refresh_token", token.getRefreshToken());
                values.put("phone_number", token.getPhone_number());
                values.put("expires_in", token.getExpiresTime());
                values.put("code", token.getCode());
                db.update("t_userconfig", values, "UID = ? ", new String[] { token.getUid() });
            }
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Leaves no account with status 1 until saveAccessToken activates one.
     */
    public final void deactivateAll() {
        try {
            ContentValues values = new ContentValues();
            values.put("status", 0);
            db.update("t_userconfig", values, null, null);
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Returns the earliest-created row for the email (ascending create_date, first row only), or
     * null when nothing matches or the query fails.
     */
    public final Oauth2AccessToken getToken(String email) {
        Cursor cursor = null;
        Oauth2AccessToken token = null;
        try {
            StringBuffer sql = new StringBuffer("select * from t_userconfig where 1 = 1 ").append(" and email = ? ").append(
                    " order by create_date");
            cursor = db.rawQuery(sql.toString(), new String[] { email });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                token = parseToken(cursor);
            }
            return token;
        } catch (Exception e) {
            MailStore.logError(e);
        } finally {
            MailStore.closeCursor(cursor);
        }
        return token;
    }

    /**
     * Status -1 means any status and an empty uid means any account; for example getTokens("", 1)
     * lists every active account, oldest create_date first.
     */
    public final List<Oauth2AccessToken> getTokens(String uid, int status) {
        Cursor cursor = null;
        List<Oauth2AccessToken> tokens = new ArrayList<Oauth2AccessToken>();
        Oauth2AccessToken token = null;
        try {
            // The constant "1 = 1" predicate lets each optional filter be appended with a leading
            // "and", whichever filters come before it.
            StringBuffer sql = new StringBuffer("select * from t_userconfig where 1 = 1 ");
            List<String> condition = new ArrayList<String>();
            if (!StringUtils.isEmpty(uid)) {
                sql.append(" and UID = ? ");
                condition.add(uid);
            }
            if (status != -1) {
                sql.append(" and status = ? ");
                // Bound as text because rawQuery only accepts String arguments.
                condition.add(String.valueOf(status));
            }
            sql.append(" order by create_date");
            cursor = db.rawQuery(sql.toString(), condition.toArray(new String[condition.size()]));
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    token = parseToken(cursor);
                    tokens.add(token);
                }
            }
            return tokens;
        } catch (Exception e) {
            MailStore.logError(e);
        } finally {
            MailStore.closeCursor(cursor);
        }
        // Reached after an exception; if parsing failed partway through the loop, the rows parsed
        // before the failure are still returned.
        return tokens;
    }

    /**
     * synchronized guards only against other deleteUserData calls on this instance. The four
     * deletes run in sequence without a transaction, so if one throws, the tables after it keep
     * their rows for the uid.
     */
    public final synchronized void deleteUserData(String uid) {
        try {
            db.execSQL("DELETE FROM t_userconfig where UID = ? ", new String[] { uid });
            db.execSQL("DELETE FROM t_menu where uid = ? ", new String[] { uid });
            db.execSQL("DELETE FROM t_search_record where uid = ? ", new String[] { uid });
            db.execSQL("DELETE FROM t_signature where uid = ? ", new String[] { uid });
        } catch (Exception e) {
            MailStore.logError(e);
        }
    }

    /**
     * Convert Cursor to Oauth2AccessToken
     *
     * @param cursor
     * @return Oauth2AccessToken
     */
    private static Oauth2AccessToken parseToken(Cursor cursor) {
        // The caller must already have moved the cursor onto a row; create_date is used only for
        // ordering in queries and is not copied into the token.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        token.setUploadLink(cursor.getString(cursor.getColumnIndex("upload_link")));
        token.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        token.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        token.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        token.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
        token.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
        token.setExpiresTime(cursor.getLong(cursor.getColumnIndex("expires_in")));
        token.setUid(cursor.getString(cursor.getColumnIndex("UID")));
        token.setPhone_number(cursor.getString(cursor.getColumnIndex("phone_number")));
        token.setCode(cursor.getString(cursor.getColumnIndex("code")));
        return token;
    }

}
