/*
 * Wraps the private preferences file "config" with typed getters and setters for device, launch,
 * reminder, update and skin values. The constructor runs once per instance: when no SDK level is
 * stored it clears the file and seeds screen metrics, the Android id and defaults. Each setter
 * writes one key and commits it synchronously. Each getter supplies its own default for keys that
 * were never written. hasNewDisplay and clearNewDisplay share one timestamp key and form a
 * four-hour throttle, while the static getAppVersionCode reads the installed package rather than
 * the file.
 */
package com.sina.mail.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.utils.Logger;

/**
 * 管理应用的设置
 */
public class AppSettings {

	/**
	 * The constructor opens this file under this name twice; a different name would mean a
	 * separate, empty file and a fresh first-run seeding.
	 */
	private final String prefsName = "config";
	/**
	 * Opened once in the constructor; every accessor below reads and writes through it.
	 */
	private SharedPreferences prefs;
	private Context context;

	/**
	 * 构造函数
	 */
	public AppSettings(Context ctx) {
		this.context = ctx;
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// 如果未保存系统版本,认为是首次安装,需要初始化配置文件
		int versionCode = prefs.getInt(PreferenceKeys.sysVersionKey, 0);
		// A stored SDK_INT is at least 1, so once seeding commits, this branch is skipped on later
		// constructions unless the key is removed.
		if (versionCode == 0) {

			// clear() removes every key in the file, including ones not reseeded below such as the
			// sync time and notice id. Those fall back to their getter defaults.
			SharedPreferences.Editor editor = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			// 清空所有数据
			editor.clear();

			// SDK Level
			editor.putInt(PreferenceKeys.sysVersionKey, Build.VERSION.SDK_INT);
			// AndroidId
			String androidId = Settings.Secure.getString(this.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			editor.putString(PreferenceKeys.androidIdKey, androidId);
			// 上次版本
			editor.putInt(PreferenceKeys.ignoreVersionCodeKey, 0);
			// 第一次运行这个程序
			editor.putBoolean(PreferenceKeys.isFirstKey, true);
			// 取得分辨率
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics = this.context.getResources().getDisplayMetrics();
			// The pixel size is captured only at first run. getScreenWidth and getScreenHeight
			// return these stored numbers, not live metrics, so they keep the orientation and
			// resolution of that moment.
			editor.putInt(PreferenceKeys.widthKey, displayMetrics.widthPixels);
			editor.putInt(PreferenceKeys.heightKey, displayMetrics.heightPixels);
			editor.putFloat(PreferenceKeys.densityKey, displayMetrics.density);
			// 网络模式
			editor.putInt(PreferenceKeys.networkModeKey, 0);
			// 自动分享
			editor.putBoolean(PreferenceKeys.autoShareKey, false);
			// 用户登录信息
			editor.putString(PreferenceKeys.userIdKey, "");
			// 用户登录用户名
			editor.putString(PreferenceKeys.userKey, "");
			// 用户登录密码
			editor.putString(PreferenceKeys.psdKey, "");
			// getSkinIndex reads skinKey and getLastRunVersion reads lastVersionKey, so both values
			// start at 0 after first install.
			editor.putInt(PreferenceKeys.skinKey, 0);
			editor.putInt(PreferenceKeys.lastVersionKey, 0);

			// commit() writes synchronously before the constructor returns, so getters called
			// right after construction already see the seeded values.
			editor.commit();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 应用版本
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 获取app versionCode,获取失败时返回999
	 */
	public static int getAppVersionCode(Context context) {
		// 999 is returned only when the package manager throws NameNotFoundException for this
		// app's own package name.
		int version = 999;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(AppSettings.class, e.getMessage());
		}
		return version;
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 版本提示设置
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 设置保存的版本号
	 */
	public final void setLastVersion(int v) {
		// Writes ignoreVersionCodeKey, which the constructor seeds to 0. It is a different key
		// from lastVersionKey, which setLastRunVersion writes.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PreferenceKeys.ignoreVersionCodeKey, v);
		editor.commit();
	}

	/**
	 * 获取保存的版本号
	 */
	public final int getLastVersion() {
		// Returns 0 until setLastVersion is called, both from the first-run seed and from the read
		// default.
		return prefs.getInt(PreferenceKeys.ignoreVersionCodeKey, 0);
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 程序首次运行
	// ////////////////////////////////////////////////////////////////////////

	public final void setFirstLaunch(Boolean isFirst) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreferenceKeys.isFirstKey, isFirst);
		editor.commit();
	}

	public final Boolean getFirstLaunch() {
		// The default false applies only when the key is absent. First run seeds true, so this
		// reads true until setFirstLaunch(false) is called.
		return prefs.getBoolean(PreferenceKeys.isFirstKey, false);
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 屏幕显示设置
	// ////////////////////////////////////////////////////////////////////////

	public final int getScreenWidth() {
		// 480 and 800 are returned only if the seeded keys are missing, because first run always
		// stores the real pixel sizes.
		return prefs.getInt(PreferenceKeys.widthKey, 480);
	}

	public final int getScreenHeight() {
		return prefs.getInt(PreferenceKeys.heightKey, 800);
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 提醒设置
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 是否开启声音提醒
	 */
	public final boolean isSoundEnabled() {
		// The sound flag lives under inboxKey. The constructor does not seed it, so a fresh
		// install reports true through this default.
		return prefs.getBoolean(PreferenceKeys.inboxKey, true);
	}

	/**
	 * 设置开启声音提醒
	 */
	public final void setSoundEnabled(boolean isEnable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreferenceKeys.inboxKey, isEnable);
		editor.commit();
	}

	/**
	 * 是否开启震动提醒
	 */
	public final boolean isVibrateEnabled() {
		// The vibrate flag lives under parcelKey, is likewise unseeded, and defaults to true.
		return prefs.getBoolean(PreferenceKeys.parcelKey, true);
	}

	/**
	 * 设置开启震动提醒
	 */
	public final void setVibrateEnabled(boolean isEnable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreferenceKeys.parcelKey, isEnable);
		editor.commit();
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 自动更新设置
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 是否开启自动更新
	 */
	public final boolean isAutoUpdateEnabled() {
		// The auto-update flag lives under disturbKey and defaults to true until it is set.
		return prefs.getBoolean(PreferenceKeys.disturbKey, true);
	}

	/**
	 * 设置自动更新标记
	 */
	public final void setAutoUpdateEnabled(boolean isEnable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreferenceKeys.disturbKey, isEnable);
		editor.commit();
	}

	/**
	 * 获取最近更新时间
	 */
	public final long getUpdateTime() {
		// Returns 0 when no update time was ever stored, including right after the first-run
		// clear().
		return prefs.getLong(PreferenceKeys.timeKey, 0);
	}

	/**
	 * 设置最近更新时间
	 */
	public final void setUpdateTime(long t) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PreferenceKeys.timeKey, t);
		editor.commit();
	}

	public final int getNoticeId() {
		// Returns 0 until setNoticeId is called.
		return prefs.getInt(PreferenceKeys.noticeIdKey, 0);
	}

	public final void setNoticeId(int noticeId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PreferenceKeys.noticeIdKey, noticeId);
		editor.commit();
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 检测同步时间
	// ////////////////////////////////////////////////////////////////////////

	public final boolean hasNewDisplay() {
		// The timestamp in milliseconds written by clearNewDisplay. When it is absent, last is 0,
		// so the first call returns true.
		long last = prefs.getLong(PreferenceKeys.bannerKey, 0);
		long now = System.currentTimeMillis();
		// 如果大于间隔时间(4小时)
		if ((now - last) >= 14400000L) {
			return true;
		}
		return false;
	}

	public final void clearNewDisplay() {
		SharedPreferences.Editor editor = prefs.edit();
		// Storing the current time makes hasNewDisplay return false for the next four hours.
		editor.putLong(PreferenceKeys.bannerKey, System.currentTimeMillis());
		editor.commit();
	}

	// ////////////////////////////////////////////////////////////////////////
	// / 获取、设置皮肤和上次运行的版本
	// ////////////////////////////////////////////////////////////////////////
	public final int getSkinIndex() {
		// Returns 0 both from the first-run seed and from the read default.
		return prefs.getInt(PreferenceKeys.skinKey, 0);
	}

	public final void setSkinIndex(int index) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PreferenceKeys.skinKey, index);
		editor.commit();
	}

	public final int getLastRunVersion() {
		// Reads lastVersionKey, not the ignoreVersionCodeKey used by getLastVersion, so the two
		// version values are tracked independently.
		return prefs.getInt(PreferenceKeys.lastVersionKey, 0);
	}

	public final void setLastRunVersion(int versionCode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PreferenceKeys.lastVersionKey, versionCode);
		editor.commit();
	}

}
