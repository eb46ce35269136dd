/*
 * Caches whole Mail objects, serialized with ObjectSerializer, in an SQLite table keyed by user id
 * (uid), folder id (fid) and mail id (mid). Per-folder total and unread counts are kept in a
 * preferences file with the same name as the table. saveMail and saveMailContent write rows, and
 * loadMail and loadMailContent read them back, deserializing each blob. Failures are logged
 * through MailStore.logError, so loads return null or a MailContent holding an empty or partial
 * list instead of throwing.
 */
package com.sina.mail.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.utils.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件内容缓存
 */
final class MailCache {

	private SQLiteDatabase database = null;
	private SharedPreferences prefs;
	/**
	 * The same string names the SQLite table and the preferences file, and it is concatenated into
	 * every SQL statement, so it must be a valid table identifier.
	 */
	public String tableName;

	public MailCache(Context context, SQLiteDatabase db, String prefsName) {
		this.database = db;
		tableName = prefsName;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	//
	// 读取邮件
	//

	public final Mail loadMail(String userId, int folderId, String mailId) {
		Mail mail = null;
		Cursor cursor = null;
		try {
			// If several rows match, the loop leaves mail set to the last one; if none match, null
			// is returned.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " where uid=? AND fid=? AND mid=?",
					new String[] { userId, String.valueOf(folderId), mailId });
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					byte[] buf = cursor.getBlob(cursor.getColumnIndex("mail"));
					// A blob that fails to deserialize, or is not a Mail, is caught. mail then
					// keeps its previous value, which is null on the first row.
					mail = (Mail) ObjectSerializer.deserialize(buf);
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return mail;
	}

	//
	// 读取最近20封邮件内容
	//

	public final MailContent loadMailContent(String userId, int folderId) {
		// The list is attached before the query, so the returned content never has a null mail
		// list, even when the query fails.
		MailContent content = new MailContent();
		List<Mail> result = new ArrayList<Mail>();
		content.setMails(result);
		Cursor cursor = null;
		try {
			// Only the 20 newest rows by the time column are returned, even when more are cached
			// for the folder.
			cursor = database.rawQuery("SELECT * FROM " + tableName
					+ " where uid=? AND fid=? ORDER BY time DESC LIMIT 20", new String[] { userId,
					String.valueOf(folderId) });

			// 获取所有邮件数量,未读邮件数量
			content.setMsgcount(prefs.getInt("msg_count" + userId + folderId, 0));
			content.setUnreadcount(prefs.getInt("unread_count" + userId + folderId, 0));

			// 获取邮件列表
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					byte[] buf = cursor.getBlob(cursor.getColumnIndex("mail"));
					// A row that fails to deserialize ends the loop through the catch; mails added
					// before it stay in the returned content.
					result.add((Mail) ObjectSerializer.deserialize(buf));
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return content;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 保存数据
	// ////////////////////////////////////////////////////////////////////////

	//
	// 保存单封邮件
	//

	public final void saveMail(String userId, int folderId, Mail mail) {
		try {
			ContentValues values = buildContentValues(userId, folderId, mail);
			// replace is insert-or-replace: a row that conflicts on a unique constraint is deleted
			// first; otherwise the row is simply added.
			database.replace(tableName, null, values);
		} catch (Exception e) {
			MailStore.logError(e);
		}
	}

	//
	// 保存邮件列表内容
	//

	public final void saveMailContent(String userId, int folderId, MailContent content) {

		Cursor cursor = null;
		try {
			// 保存所有邮件数量,未读邮件数量
			int total = content.getMsgcount();
			SharedPreferences.Editor totalEditor = prefs.edit();
			totalEditor.putInt("msg_count" + userId + folderId, total);
			totalEditor.commit();

			int unread = content.getUnreadcount();
			SharedPreferences.Editor unreadEditor = prefs.edit();
			unreadEditor.putInt("unread_count" + userId + folderId, unread);
			unreadEditor.commit();

			// 获取缓存已有的邮件id
			cursor = database.rawQuery("SELECT mid FROM " + tableName + " where uid=? AND fid=? ", new String[] {
					userId, String.valueOf(folderId) });

			List<String> mailIds = new ArrayList<String>();
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					mailIds.add(cursor.getString(cursor.getColumnIndex("mid")));
				}
			}

			if (content != null) {
				for (Mail mail : content.getMails()) {
					// 保存邮件，已存在则不保存
					if (mailIds.contains(mail.getMid())) {
						mailIds.remove(mail.getMid());
						continue;
					}
					ContentValues values = buildContentValues(userId, folderId, mail);
					database.replace(tableName, null, values);
				}
			}

		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}

	}

	private static ContentValues buildContentValues(String userId, int folderId, Mail mail) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", userId);
		initialValues.put("fid", folderId);
		// The time column holds getDate and drives ORDER BY time DESC in loadMailContent.
		initialValues.put("time", mail.getDate());

		initialValues.put("mid", mail.getMid());
		// loadMail and loadMailContent cast the deserialized blob back to Mail.
		initialValues.put("mail", ObjectSerializer.serialize(mail));

		return initialValues;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 删除数据
	// ////////////////////////////////////////////////////////////////////////

	public final void clearAll() {
		// Removes rows for every user and folder but leaves the counts in preferences. It is not
		// wrapped in a try, so SQL errors reach the caller.
		database.execSQL("DELETE FROM " + tableName);
	}

}
