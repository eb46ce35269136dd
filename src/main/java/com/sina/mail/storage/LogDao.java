/*
 * Reads and writes four log tables (device info, action, monitor and error logs) on a database
 * handed in by the caller. Insert methods copy model getters into columns, and query methods build
 * fresh model objects from rows. Every operation catches any exception, reports it through
 * MailStore.logError, and falls back to an empty or partial list, 0 or false rather than throwing.
 * Query cursors are released through MailStore.closeCursor in finally. Action and monitor logs are
 * read per user in offset/count pages and deleted per user up to an id, so a caller can read a
 * page and then delete through the last id it received.
 */
package com.sina.mail.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.mail.model.ActionLog;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.MobileInfo;
import com.sina.mail.model.MonitorLog;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理用户日志相关的数据
 */
final class LogDao {

	/**
	 * The caller owns this database: this class never opens or closes it and only checks isOpen
	 * before ending a transaction.
	 */
	private SQLiteDatabase database = null;

	public LogDao(SQLiteDatabase db) {
		this.database = db;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 保存数据
	// ////////////////////////////////////////////////////////////////////////

	public final void insertMobileInfo(MobileInfo item) {
		// Column names must match the t_mobile_info schema; queryUnuploadedMobileInfo reads back
		// the same names.
		ContentValues initialValues = new ContentValues();
		initialValues.put("userid", item.getUserid());
		initialValues.put("imei", item.getImei());
		initialValues.put("imsi", item.getImsi());
		initialValues.put("networktype", item.getNetworktype());
		initialValues.put("phonetype", item.getPhonetype());
		initialValues.put("release", item.getRelease());
		initialValues.put("display", item.getDisplay());
		initialValues.put("brand", item.getBrand());
		initialValues.put("board", item.getBoard());
		initialValues.put("device", item.getDevice());
		initialValues.put("mac", item.getMac());
		initialValues.put("lat", item.getLat());
		initialValues.put("lng", item.getLng());
		initialValues.put("sp", item.getSp());
		initialValues.put("sysversion", item.getSysversion());
		initialValues.put("softversion", item.getSoftversion());
		initialValues.put("upload", item.getUpload());
		initialValues.put("channel", item.getChannel());
		initialValues.put("createtime", item.getCreatetime());

		try {
			// SQLiteDatabase.insert reports SQL errors by returning -1 rather than throwing, so
			// this catch mainly sees other failures such as a closed database.
			database.insert("t_mobile_info", null, initialValues);
		} catch (Exception e) {
			MailStore.logError(e);
		}
	}

	public final void insertActionLog(ActionLog log) {

		// Logs without a user id are dropped, since queryActionLogs only ever selects by userid.
		// The check sits outside the try, so a null log throws out of this method.
		if (StringUtils.isEmpty(log.getUserid())) {
			return;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put("userid", log.getUserid());
		// The model's Lst value is stored in column lts, and queryActionLogs maps lts back through
		// setLst.
		initialValues.put("lts", log.getLst());
		initialValues.put("acode", log.getAcode());
		try {
			database.insert("t_action_logs", null, initialValues);
		} catch (Exception e) {
			MailStore.logError(e);
		}

	}

	public final void insertMonitorLog(MonitorLog log) {

		// Same rule as insertActionLog: a row without a user id could never be selected by
		// queryMonitorLogs.
		if (StringUtils.isEmpty(log.getUserid())) {
			return;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put("userid", log.getUserid());
		initialValues.put("apiname", log.getApiname());
		initialValues.put("begints", log.getBegints());
		initialValues.put("endts", log.getEndts());
		initialValues.put("usetime", log.getUsetime());
		initialValues.put("datavol", log.getDatavol());
		initialValues.put("result", log.getResult());
		initialValues.put("methodType", log.getMethodType());
		try {
			database.insert("t_monitor_logs", null, initialValues);
		} catch (Exception e) {
			MailStore.logError(e);
		}

	}

	public final void insertErrorLog(ErrorLog log) {

		// There is no user-id check here, because queryErrorLogs and deleteErrorLogs work across
		// all users.
		ContentValues initialValues = new ContentValues();
		initialValues.put("userid", log.getUserid());
		// getTime is stored in begints, getPage in pageid and getApi in apiname; queryErrorLogs
		// reverses exactly this mapping.
		initialValues.put("begints", log.getTime());
		initialValues.put("pageid", log.getPage());
		initialValues.put("apiname", log.getApi());
		initialValues.put("expinfo", log.getExpinfo());
		initialValues.put("errdefine", log.getErrdefine());
		try {
			database.insert("t_error_logs", null, initialValues);
		} catch (Exception e) {
			MailStore.logError(e);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 日志查询
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 获取所有未上传的数据
	 */
	public final List<MobileInfo> queryUnuploadedMobileInfo() {

		List<MobileInfo> list = new ArrayList<MobileInfo>();
		Cursor cursor = null;
		try {
			// There is no ORDER BY clause; each returned id is what markMobileInfoUploaded takes
			// to flag that row.
			cursor = database.rawQuery("select * from t_mobile_info where upload = ? ", new String[] { "false" });

			// The getCount guard makes an empty result return the empty list without moving the
			// cursor.
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					MobileInfo item = new MobileInfo();
					// getColumnIndex returns -1 for a missing column, and the read then throws.
					// The catch keeps the rows already added, so the list can be partial.
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
					item.setImei(cursor.getString(cursor.getColumnIndex("imei")));
					item.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
					item.setNetworktype(cursor.getString(cursor.getColumnIndex("networktype")));
					item.setPhonetype(cursor.getString(cursor.getColumnIndex("phonetype")));
					item.setRelease(cursor.getString(cursor.getColumnIndex("release")));
					item.setDisplay(cursor.getString(cursor.getColumnIndex("display")));
					item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
					item.setBoard(cursor.getString(cursor.getColumnIndex("board")));
					item.setDevice(cursor.getString(cursor.getColumnIndex("device")));
					item.setMac(cursor.getString(cursor.getColumnIndex("mac")));
					item.setLat(cursor.getString(cursor.getColumnIndex("lat")));
					item.setLng(cursor.getString(cursor.getColumnIndex("lng")));
					item.setSp(cursor.getString(cursor.getColumnIndex("sp")));
					item.setSysversion(cursor.getString(cursor.getColumnIndex("sysversion")));
					item.setSoftversion(cursor.getString(cursor.getColumnIndex("softversion")));
					item.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
					item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					item.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
					list.add(item);
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return list;

	}

	public final List<ActionLog> queryActionLogs(String userId, String start, String count) {

		List<ActionLog> list = new ArrayList<ActionLog>();
		Cursor cursor = null;
		try {
			// start and count fill LIMIT offset,count. For example, start "20" and count "10" skip
			// 20 of the user's rows and return the next 10.
			cursor = database.rawQuery("select * from t_action_logs where userid = ? limit ?,?", new String[] {
					userId, start, count });

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					ActionLog item = new ActionLog();
					item.setId(cursor.getLong(cursor.getColumnIndex("id")));
					// The user id comes from the argument, which equals the row's value by the
					// WHERE clause.
					item.setUserid(userId);
					item.setAcode(cursor.getString(cursor.getColumnIndex("acode")));
					item.setLst(cursor.getString(cursor.getColumnIndex("lts")));
					list.add(item);
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return list;

	}

	public final List<MonitorLog> queryMonitorLogs(String userId, String start, String count) {

		List<MonitorLog> list = new ArrayList<MonitorLog>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from t_monitor_logs where userid = ? limit ?,?", new String[] {
					userId, start, count });

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					MonitorLog item = new MonitorLog();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setUserid(userId);
					item.setApiname(cursor.getString(cursor.getColumnIndex("apiname")));
					item.setBegints(cursor.getString(cursor.getColumnIndex("begints")));
					// datavol and usetime are read as ints, while the other fields are read as
					// strings.
					item.setDatavol(cursor.getInt(cursor.getColumnIndex("datavol")));
					item.setEndts(cursor.getString(cursor.getColumnIndex("endts")));
					item.setResult(cursor.getString(cursor.getColumnIndex("result")));
					item.setUsetime(cursor.getInt(cursor.getColumnIndex("usetime")));
					item.setMethodType(cursor.getString(cursor.getColumnIndex("methodType")));
					list.add(item);
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return list;

	}

	public final List<ErrorLog> queryErrorLogs(String start, String amount) {

		List<ErrorLog> list = new ArrayList<ErrorLog>();
		Cursor cursor = null;
		try {
			// Rows are not filtered by user and are ordered by userid then id, so pages are taken
			// in a fixed order. For example, "0","100" then "100","100" covers the first 200 rows.
			cursor = database.rawQuery("select * from t_error_logs order by userid,id limit ?,?", new String[] {
					start, amount });

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					ErrorLog item = new ErrorLog();
					item.setId(cursor.getLong(cursor.getColumnIndex("id")));
					item.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
					item.setApi(cursor.getString(cursor.getColumnIndex("apiname")));
					item.setTime(cursor.getString(cursor.getColumnIndex("begints")));
					item.setPage(cursor.getString(cursor.getColumnIndex("pageid")));
					item.setErrdefine(cursor.getString(cursor.getColumnIndex("errdefine")));
					item.setExpinfo(cursor.getString(cursor.getColumnIndex("expinfo")));
					list.add(item);
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return list;

	}

	// ////////////////////////////////////////////////////////////////////////
	// / 删除数据
	// ////////////////////////////////////////////////////////////////////////

	public final int deleteMobileInfo() {
		int result = 0;
		try {
			// A null where clause removes every row; the return value is the number deleted, or 0
			// when an exception is caught.
			result = database.delete("t_mobile_info", null, null);
		} catch (Exception e) {
			MailStore.logError(e);
		}
		return result;
	}

	public final int deleteActionLogs(String userId, String id) {
		int result = 0;
		try {
			// Removes this user's rows with id up to and including the given id. For example,
			// after reading a page whose last id is 57, passing "57" also removes any lower ids
			// left from earlier pages.
			result = database.delete("t_action_logs", "userid =? and id <= ?", new String[] { userId, id });
		} catch (Exception e) {
			MailStore.logError(e);
		}
		return result;
	}

	public final int deleteMonitorLogs(String userId, String id) {
		int result = 0;
		try {
			result = database.delete("t_monitor_logs", "userid =? and id <= ?", new String[] { userId, id });
		} catch (Exception e) {
			MailStore.logError(e);
		}
		return result;
	}

	public final int deleteErrorLogs() {
		int result = 0;
		try {
			// All error logs are removed regardless of user, matching queryErrorLogs, which reads
			// across users.
			result = database.delete("t_error_logs", null, null);
		} catch (Exception e) {
			MailStore.logError(e);
		}
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 更新数据
	// ////////////////////////////////////////////////////////////////////////

	public final int markMobileInfoUploaded(String id) {
		ContentValues values = new ContentValues();
		// The Boolean is bound as the integer 1 when written.
		values.put("upload", true);
		int result = 0;
		try {
			// endTransaction in finally commits only if setTransactionSuccessful was reached;
			// otherwise the update is rolled back.
			database.beginTransaction();

			result = database.update("t_mobile_info", values, " id=? ", new String[] { id });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			// endTransaction on a database that has been closed would throw from finally, so it is
			// skipped in that case.
			if (database != null && database.isOpen()) {
				database.endTransaction();
			}
		}
		// Returns 1 when a row with that id exists, 0 when none matches or the update failed.
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 检查是否存在记录
	// ////////////////////////////////////////////////////////////////////////

	public final boolean hasMobileInfoForUser(String userid) {
		boolean hasRecord = false;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from t_mobile_info where userid = ?", new String[] { userid });

			// The result depends only on whether any row matched. The loop walks every row, but
			// the flag is set on the first pass and never changes after that.
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					if (!hasRecord) {
						hasRecord = true;
					}
				}
			}
		} catch (Exception e) {
			MailStore.logError(e);
		} finally {
			MailStore.closeCursor(cursor);
		}
		return hasRecord;
	}

}
