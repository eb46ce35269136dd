/*
 * Long-running service that keeps the push client registered and turns pulled client notices into
 * notifications. onCreate sets up the mail API with this service as callback, starts a SyncTask
 * and registers MailServiceReceiver for clock and connectivity broadcasts. The receiver requests
 * notices; results come back through onUploadResult. Static flags are shared with the receiver and
 * SyncTask, and onDestroy starts the service again.
 */
package com.sina.mail.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.sina.mail.MainActivity;
import com.sina.mail.R;
import com.sina.mail.SplashActivity;
import com.sina.mail.WebActivity;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.model.ClientNotice;
import com.sina.mail.model.Notice;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.storage.MailDao;

import java.util.Calendar;

/**
 * The service to monitor the mail account.
 */
public class MailService extends Service implements UploadCallback {
	private static boolean running = false;
	private static boolean paused = false;
	/**
	 * enabled starts true, so setEnabled(true) changes nothing until push has first been turned
	 * off.
	 */
	private static boolean enabled = true;
	MailApi mailApi;
	Oauth2AccessToken accessToken;
	AppSettings settings;
	/**
	 * Taken at construction; holds the seen-notice marks and the saved displays.
	 */
	private MailDao noticeStore = App.getInstance().getDataStore();
	/**
	 * Raised by MailServiceReceiver on each broadcast to pace its work.
	 */
	int tickCount = 0;
	public BroadcastReceiver timeReceiver = new MailServiceReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();
		this.mailApi = new MailApi(this);
		mailApi.setCallback(this);
		this.settings = new AppSettings(this);
		// Must follow the settings line, since shouldNotify reads settings during the sync.
		this.syncNotices(false);

		running = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.timeReceiver, filter);
	}

	final void syncNotices(boolean forceSync) {
		if (this.shouldNotify())
			MailPushManager.getInstance().startPush();
		// SyncTask ignores its parameters, so an empty array is passed.
		new SyncTask(this, forceSync).execute(new Void[0]);
	}

	/**
	 * @category If notify or not.
	 * @return notify mark
	 */
	public final boolean shouldNotify() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// During quiet hours with auto update on this is false; otherwise it follows the sound
		// setting, e.g. hour 9 returns isSoundEnabled().
		return !(this.settings.isAutoUpdateEnabled() && (hour >= 22 || hour < 8)) ? this.settings
				.isSoundEnabled() : false;
	}

	/**
	 * @category Starts or stops the push client when the state changes.
	 * @param enabled is enable or disable
	 */
	public static void setEnabled(boolean enabled) {
		// Push is started or stopped only when the flag actually changes.
		if (MailService.enabled != enabled) {
			MailService.enabled = enabled;
			if (MailService.enabled)
				MailPushManager.getInstance().startPush();
			else
				MailPushManager.getInstance().stopPush();
		}
	}

	/**
	 * @category Nothing is done for a string result.
	 */
	@Override
	public final void onUploadResult(String resultCode, int requestCode,
			int httpCode) {
	}

	/**
	 * @category On upload a object's result.
	 * @param object is a provider of push{@link Notice}
	 * @param requestCode is the task type
	 * @param httpCode the http status
	 */
	@Override
	public final void onUploadResult(Object object, int requestCode,
			int httpCode) {
		// Any other result type is ignored, including the notice id and display updates below.
		if (object instanceof ClientNotice) {
			ClientNotice result = (ClientNotice) object;
			// Only the first notice is considered, and only if it has not been marked seen.
			if (result.getNotice() != null
					&& result.getNotice().size() > 0
					&& result.getNotice().get(0) != null
					&& !this.noticeStore.isNoticeSeen(result.getNotice().get(0))
					&& result.getNotice().get(0) != null) {

				AppSettings settings = new AppSettings(this);

				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

				Notice notice = result.getNotice().get(0);
				// only web page notices and unknown kinds reach the notification
				showNotice: if (notice != null) {
						String tickerText = getString(R.string.notification_new_mail);
						String alertText;
						alertText = notice.getApns().getAlert();
						String act = notice.getActs()[0];
						// The first act is split on commas; the part count picks the target.
						String[] actParts = act.split(",");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						switch (actParts.length) {
						case 3:// mailbox&mailId&mailEmail
							// Leaving the labelled block also skips markNoticeSeen, so these
							// notices stay unseen and are checked again on the next result.
							break showNotice;
						case 1:
							if (App.getInstance().mainActivity == null) {
								intent.setClass(
										this,
										SplashActivity.class);
							} else {
								intent.setClass(
										this,
										MainActivity.class);
							}
							break showNotice;
						case 2:// the second field is a page id
							intent.putExtra("intent_notice",
									3);
							intent.putExtra(
									"intent_notice_url",
									"http://portal.example/client/mobile/page.php?page_id="
											+ actParts[1]);
							intent.setClass(this, WebActivity.class);
							break;
						}

						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager nm = (NotificationManager) this
								.getSystemService(ns);
						Notification notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = tickerText;
						notification.when = System.currentTimeMillis();
						// 点击删除
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// 设置默认声音和震动
						notification.defaults = settings.isAutoUpdateEnabled()
								&& (hour >= 22 || hour < 8) ? Notification.DEFAULT_LIGHTS
								: Notification.DEFAULT_ALL;

						notification = Notification.Builder.recoverBuilder(this, notification)
								.setContentTitle(getText(R.string.app_name))
								.setContentText(alertText).build();
						notification.contentIntent = PendingIntent.getActivity(
								this, notice.hashCode(), intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// A fixed id of 0 means each new notice replaces the previous one in the
						// status bar.
						nm.notify(0, notification);
						
						// Marking it seen makes the isNoticeSeen check above reject this notice on
						// later pulls.
						App.getInstance().getDataStore().markNoticeSeen(notice);

				}
			}

			// The stored notice id only grows; the receiver sends it as the last notice id on the
			// next pull.
			if (result.getNotice_id() > this.settings.getNoticeId()) {
				this.settings.setNoticeId(result.getNotice_id());
			}

			// Displays are saved and announced whether or not a notification was shown.
			this.noticeStore.saveDisplays(result.getDisplay());
			// The mail list shows new displays in its banner (event 1285).
			BroadcastSender.sendBroadcastEvent(this, 1285);
		}
	}

	/**
	 * @category On the service destroy and restart.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		// The receiver is unregistered before the restart so the old instance stops handling
		// broadcasts.
		unregisterReceiver(this.timeReceiver);
		running = false;

		// Starting itself again brings up a fresh instance, which repeats onCreate.
		startService(new Intent(this, MailService.class)); // 重启自己
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	/**
	 * @category Is it running.
	 * @return running mark
	 */
	public static boolean isRunning() {
		return running;
	}
}
