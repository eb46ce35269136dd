/*
 * Turns an incoming push broadcast into a status-bar notification that opens the pushed mail. The
 * JSON payload gives the notification text under "mps" and, in "acts", the box id, mail id and
 * account email. The email decides which account and activity the tap leads to. A payload that
 * fails JSON parsing is dropped without any notification.
 */
package com.sina.mail.pushmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.mail.MainActivity;
import com.sina.mail.R;
import com.sina.mail.ReadMailActivity;
import com.sina.mail.SplashActivity;
import com.sina.mail.app.App;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.push.response.PushDataPacket;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The broadcast receiver for receiving push message When receive ,push the
 * notification message to the status bar.
 */
public class MsgReceiveService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "action" extra yields -1, so such intents fall through and nothing happens.
		int action = intent.getIntExtra("action", -1);

		if (action == 10001) {// push data
			PushDataPacket pushData = intent
					.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");

			String data = pushData.getJson();

			JSONObject json;
			try {
				json = new JSONObject(data);

				JSONObject jsonMps = json.getJSONObject("mps");
				// the title is not shown, but it has to be present
				jsonMps.getString("title");
				String content = jsonMps.getString("content");

				// "acts" is read by position: 0 box id, 1 mail id, 2 account email; fewer than
				// three entries throws JSONException and the packet is dropped.
				JSONArray jsonActs = json.getJSONArray("acts");
				int boxId = Integer.valueOf(jsonActs.getString(0));
				String mailId = jsonActs.getString(1);
				String mailEmail = jsonActs.getString(2);

				Bundle data_bundle = new Bundle();
				data_bundle.putInt("intent_notice", 2);
				data_bundle.putInt("notice_fid", boxId);
				data_bundle.putString("notice_mid", mailId);

				Intent intent_read_mail = new Intent();
				// NEW_TASK is needed because the activity is launched from a receiver's context,
				// not from an Activity.
				intent_read_mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Mail for the signed-in account goes straight to ReadMailActivity when the main
				// UI exists, otherwise through the splash screen.
				if (App.getInstance().getAccessToken().getEmail()
						.equals(mailEmail)) {
					if (App.getInstance().mainActivity == null) {
						intent_read_mail.setClass(context,
								SplashActivity.class);
					} else {
						intent_read_mail.setClass(context,
								ReadMailActivity.class);
					}
				} else {
					Oauth2AccessToken token = App.getInstance()
							.getDataStore().getTokenByEmail(mailEmail);
					// No stored account has this email, so its push is unregistered (with a null
					// token) and no notification is shown.
					if (token == null) {
						// 如果当前账户中没有对应的邮箱账户 应取消注册
						MailPushManager.getInstance().unregisterToken(token);
						return;
					}
					AccountManager accountManager = new AccountManager(context);

					// Without a running main UI the found token is saved and added as an account
					// before the splash screen; otherwise MainActivity receives it under
					// "userInfo".
					if (App.getInstance().mainActivity == null) {
						// 保存新的token
						AccessTokenPrefs.saveToken(context, token);
						accountManager.addAccount(token);
						intent_read_mail.setClass(context,
								SplashActivity.class);
					} else {
						data_bundle.putSerializable("userInfo", token);
						intent_read_mail.setClass(context, MainActivity.class);
					}
				}
				intent_read_mail.putExtras(data_bundle);

				AppSettings settings = new AppSettings(context);

				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

				String ns = Context.NOTIFICATION_SERVICE;
				String tickerText = context.getString(R.string.notification_new_mail);
				NotificationManager nm = (NotificationManager) context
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

				// recoverBuilder keeps the icon, ticker, flags and defaults set above while adding
				// title and text.
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(context.getText(R.string.app_name))
						.setContentText(content).build();
				// The content hash as request code keeps distinct messages on distinct
				// PendingIntents; FLAG_UPDATE_CURRENT refreshes extras for a matching one.
				notification.contentIntent = PendingIntent.getActivity(context,
						content.hashCode(), intent_read_mail,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The notification id comes from the mail id, so each mail gets its own entry and
				// a repeat push for the same mail replaces it.
				if (intent_read_mail.getExtras().containsKey("notice_mid")) {
					nm.notify(intent_read_mail.getStringExtra("notice_mid")
							.hashCode(), notification);
				} else {
					nm.notify(0, notification);
				}
			} catch (JSONException e) {
			}
		}
	}
}
