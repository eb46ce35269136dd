/*
 * Uploads device info and three kinds of stored logs through MailApi, and learns each result
 * through the UploadCallback methods it implements. Before each request, send puts the batch into
 * pending under its tag. onUploadResult removes the tag and, only when the server accepted the
 * body, marks the device rows uploaded or deletes the sent logs. A refused or failed batch
 * therefore stays in the database and is sent again. A tag still in pending blocks a new upload of
 * that kind, so at most one batch of each kind is waiting for an answer.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.model.ActionLog;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.MobileInfo;
import com.sina.mail.model.MonitorLog;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.MailDao;

import org.json.JSONObject;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收集用户行为日志、设备信息，并将设备信息、行为、错误和接口监控日志上传到服务器<br>
 * 日志先存入数据库(MailDao)，上传成功后标记为已上传(设备信息)或删除(日志)。
 */
public final class DeviceInfoCollector implements UploadCallback {
	/** 上传请求的标记, 与返回结果对应 */
	private static final int TAG_DEVICE = 1;
	private static final int TAG_ACTION = 2;
	private static final int TAG_ERROR = 3;
	private static final int TAG_MONITOR = 4;

	/** 每次上传的最大条数 */
	private static final String BATCH_SIZE = "100";

	private static DeviceInfoCollector instance;

	private final Context context;
	/**
	 * One MailApi, with this object as its callback, serves every upload kind; send sets its
	 * request code to the batch's tag before each request.
	 */
	private final MailApi mailApi;
	/** 正在上传的批次: 标记 -> 上传成功后要标记的设备信息id, 或用户及最后一条日志的id */
	private final Map<Integer, String[]> pending = new HashMap<Integer, String[]>();

	private DeviceInfoCollector(Context context) {
		this.context = context;
		this.mailApi = new MailApi(context);
		this.mailApi.setCallback(this);
	}

	public static synchronized DeviceInfoCollector getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A call with a different application context builds a new instance, and the new instance
		// starts with an empty pending map.
		if (instance == null || instance.context != appContext) {
			instance = new DeviceInfoCollector(appContext);
		}
		return instance;
	}

	/**
	 * 记录一次用户行为(页面或按钮代码, 如"p24b1"), 无登录用户时不记录
	 */
	public static void saveActionLog(Context context, String code) {
		ActionLog log = new ActionLog();
		log.setUserid(AccessTokenPrefs.loadToken(context).getUid());
		log.setAcode(code);
		log.setLst(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis()));
		App.getInstance().getDataStore().saveActionLog(log);
	}

	/**
	 * WIFI的MAC地址去掉冒号后按十六进制转为十进制字符串, 取不到时为""
	 */
	public static String getCompactMacAddress(Context context) {
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String macAddress = info == null ? null : info.getMacAddress();
		if (macAddress == null) {
			return "";
		}
		// Example: the hex digits 0001ff become "511". Leading zero digits vanish, so the result
		// has no fixed length, and a non-hex string would make BigInteger throw
		// NumberFormatException.
		return new BigInteger(macAddress.replaceAll(":", ""), 16).toString(10);
	}

	/**
	 * 当前用户在本版本还没有设备信息时收集一份, 然后上传未上传的设备信息
	 *
	 * @param version 应用版本号
	 */
	public final void uploadDeviceInfo(String version) {
		String uid = AccessTokenPrefs.loadToken(context).getUid();
		// Without a logged-in user nothing is collected and nothing is uploaded.
		if (StringUtils.isEmpty(uid)) {
			return;
		}
		MailDao dataStore = App.getInstance().getDataStore();
		// SplashActivity deletes every stored row when the version changes, so a user gets one
		// row per version.
		if (!dataStore.hasMobileInfo(uid)) {
			dataStore.saveMobileInfo(collectMobileInfo(uid, version));
		}
		// While an earlier device upload is waiting for its answer, the new row is only stored; it
		// goes out with the next call made after that answer.
		if (pending.containsKey(TAG_DEVICE)) {
			return;
		}
		List<MobileInfo> infos = dataStore.getMobileInfos();
		if (infos == null || infos.isEmpty()) {
			return;
		}
		// The exact row ids are kept, so success marks only these rows and not rows stored in the
		// meantime.
		String[] ids = new String[infos.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(infos.get(i).getId());
		}
		send(TAG_DEVICE, "device", LogJsonUtil.mobileInfoToJson(infos), ids);
	}

	/**
	 * 上传数据库中当前用户的行为日志、接口监控日志以及错误日志
	 */
	public final void uploadLogs() {
		Oauth2AccessToken token = AccessTokenPrefs.loadToken(context);
		String uid = token.getUid();
		if (StringUtils.isEmpty(uid)) {
			return;
		}
		MailDao dataStore = App.getInstance().getDataStore();

		if (!pending.containsKey(TAG_ACTION)) {
			List<ActionLog> actionLogs = dataStore.getActionLogs(uid, "0", BATCH_SIZE);
			if (actionLogs != null && !actionLogs.isEmpty()) {
				// The largest id of the batch is kept with the uid for deleteActionLogs; for
				// example, ids 7, 12 and 9 give 12.
				long lastId = 0;
				for (ActionLog log : actionLogs) {
					lastId = Math.max(lastId, log.getId());
				}
				send(TAG_ACTION, "action", new Gson().toJson(actionLogs), uid, String.valueOf(lastId));
			}
		}

		// Monitor logs are stored under the account's email (HttpHelper).
		String email = token.getEmail();
		// Without an email, monitor logs are skipped, while action and error logs are still sent.
		if (!pending.containsKey(TAG_MONITOR) && !StringUtils.isEmpty(email)) {
			List<MonitorLog> monitorLogs = dataStore.getMonitorLogs(email, "0", BATCH_SIZE);
			if (monitorLogs != null && !monitorLogs.isEmpty()) {
				long lastId = 0;
				for (MonitorLog log : monitorLogs) {
					lastId = Math.max(lastId, log.getId());
				}
				send(TAG_MONITOR, "monitor", LogJsonUtil.monitorLogToJson(monitorLogs, email), email,
						String.valueOf(lastId));
			}
		}

		if (!pending.containsKey(TAG_ERROR)) {
			List<ErrorLog> errorLogs = dataStore.getErrorLogs("0", BATCH_SIZE);
			if (errorLogs != null && !errorLogs.isEmpty()) {
				// No batch values are passed, so pending holds an empty array; it is not null, so
				// a success still reaches deleteErrorLogs.
				send(TAG_ERROR, "error", LogJsonUtil.errorLogToJson(errorLogs));
			}
		}
	}

	private void send(int tag, String type, String json, String... batch) {
		// The batch is registered before the request is made, so an answer delivered during
		// uploadLogs still finds it.
		pending.put(tag, batch);
		mailApi.setRequestCode(tag);
		mailApi.uploadLogs(type, json);
	}

	@Override
	public final void onUploadResult(Object value, int status, int tag) {
		// Removing the tag first frees the kind for its next upload whether or not the server
		// accepted it. An unknown tag has no batch and is ignored.
		String[] batch = pending.remove(tag);
		if (batch == null || !isAccepted(value)) {
			return;
		}
		MailDao dataStore = App.getInstance().getDataStore();
		switch (tag) {
		case TAG_DEVICE:
			for (String id : batch) {
				dataStore.markMobileInfoUploaded(id);
			}
			break;
		case TAG_ACTION:
			// For action and monitor logs, batch[0] is the uid or email and batch[1] is the
			// largest id sent.
			dataStore.deleteActionLogs(batch[0], batch[1]);
			break;
		case TAG_MONITOR:
			dataStore.deleteMonitorLogs(batch[0], batch[1]);
			break;
		case TAG_ERROR:
			dataStore.deleteErrorLogs();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onUploadResult(String value, int status, int tag) {
		// The batch stays in the database and goes again with the next upload.
		pending.remove(tag);
		Logger.warn(getClass(), "upload " + tag + " failed: " + value);
	}

	/**
	 * 服务器返回{"r":0,...}表示接收成功
	 */
	private static boolean isAccepted(Object value) {
		try {
			// Example: {"r":0} is accepted, while {"r":1} is not. A body with no r reads as -1,
			// and a body that is not JSON throws and counts as refused.
			return new JSONObject(String.valueOf(value)).optInt("r", -1) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private MobileInfo collectMobileInfo(String uid, String version) {
		MobileInfo info = new MobileInfo();
		info.setUserid(uid);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading IMEI and IMSI needs the phone-state permission; without it, both stay unset and
		// the other fields are still collected.
		try {
			info.setImei(tm.getDeviceId());
			info.setImsi(tm.getSubscriberId());
		} catch (SecurityException e) {
			Logger.warn(getClass(), e.getMessage());
		}
		info.setPhonetype(String.valueOf(tm.getPhoneType()));
		info.setSp(tm.getNetworkOperatorName());
		info.setNetworktype(String.valueOf(NetworkUtils.getNetworkType(context)));
		info.setRelease(Build.VERSION.RELEASE);
		info.setDisplay(Build.DISPLAY);
		info.setBrand(Build.BRAND);
		info.setBoard(Build.BOARD);
		info.setDevice(Build.DEVICE);
		info.setMac(getCompactMacAddress(context));
		// Latitude, longitude and channel are always sent as empty strings.
		info.setLat("");
		info.setLng("");
		info.setSysversion(String.valueOf(Build.VERSION.SDK_INT));
		info.setSoftversion(version);
		info.setChannel("");
		info.setCreatetime(DateUtils.getCurrentTime());
		return info;
	}
}
