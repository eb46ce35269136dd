/*
 * Base activity that registers itself with the application's activity stack on create and leaves
 * it on finish, so BaseApplication.refresh can finish all open screens. Setting the content view
 * wires up the shared parts: the re-validation preferences, the optional progress views, and one
 * ActivityEventReceiver registered both with the local broadcast manager and for the system
 * close-dialogs broadcast. Only after that do the subclass's initView and initData run. onResume
 * reads those preferences to decide whether to send the user to ValidAgainActivity, so
 * setContentView must run before the first resume.
 */
package com.sina.mail.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sina.mail.R;
import com.sina.mail.ValidAgainActivity;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.Logger;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Holds the last intent built by the open helpers; each call replaces it.
	 */
	private Intent intent = null;
	private BroadcastReceiver receiver;
	/**
	 * Assigned in onContentViewSet, so it stays null until a content view is set.
	 */
	public SharedPreferences validPrefs;
	/**
	 * Package-private so ActivityEventReceiver can show, hide and animate them; null when the
	 * layout lacks the ids.
	 */
	ProgressBar progressBar;
	ImageView progressImage;

	public BaseActivity() {
		// Created together with the activity so onDestroy can unregister the same instance that
		// was registered.
		receiver = new ActivityEventReceiver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).registerActivity(this);
	}

	/**
	 * Every setContentView overload locks portrait and then runs onContentViewSet, so initView and
	 * initData follow the layout being set.
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		onContentViewSet();
	}

	private void onContentViewSet() {
		validPrefs = getSharedPreferences("mail_valid_again", Context.MODE_APPEND);
		progressBar = (ProgressBar) findViewById(R.id.progressBarBase);
		progressImage = (ImageView) findViewById(R.id.progressImageBase);

		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
			IntentFilter filter = new IntentFilter(pkg.packageName + ".broadcast");
			// The same receiver is registered twice, locally for app events and with the system
			// for close-dialogs, and onDestroy removes it from both.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
		}

		// initView runs before initData, and both run after the views and receiver are ready.
		initView();
		initData();
	}

	protected void onDataRefresh() {
	}

	protected void onCustomEvent(int data) {
	}

	protected abstract void initView();

	protected abstract void initData();

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		final Oauth2AccessToken token = AccessTokenPrefs.loadToken(BaseActivity.this);
		final String psd = validPrefs.getString("valid_again_password", null);
		// Re-validation applies only when the stored token has both a uid and an access token.
		if (!"".equals(token.getUid()) && !"".equals(token.getAccessToken())) {
			long lastTime = validPrefs.getLong("valid_last_time", 0);
			// The first resume only records a timestamp. On later resumes, a gap of more than
			// 600000 ms sets the background flag, and the timestamp is refreshed either way.
			// Example: last resume at 0:00 and this one at 0:11 gives 660000 ms, so the flag is
			// set.
			if (0 == lastTime) {
				SharedPreferences.Editor editor = validPrefs.edit();
				editor.putLong("valid_last_time", System.currentTimeMillis());
				editor.commit();
			} else {
				long validTime = System.currentTimeMillis() - lastTime;
				if (validTime > 600000) {// 10min
					SharedPreferences.Editor editor = validPrefs.edit();
					editor.putBoolean("background", true);
					editor.commit();
				}
				SharedPreferences.Editor editor = validPrefs.edit();
				editor.putLong("valid_last_time", System.currentTimeMillis());
				editor.commit();
			}
			// The password screen opens only when the flag is set, either by the gap above or by a
			// close-dialogs broadcast, a password is stored, and the current activity is not
			// ValidAgainActivity itself, so that screen never relaunches itself.
			if (validPrefs.getBoolean("background", false) && null != psd
					&& !getLocalClassName().equals("ValidAgainActivity")) {
				startIntent(this, ValidAgainActivity.class, null);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		((BaseApplication) getApplication()).unregisterActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver field is nulled after one attempt, so the unregister calls are tried at
		// most once.
		if (receiver != null) {
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
				unregisterReceiver(receiver);
			} catch (Exception e) {
				Logger.error(getClass(), e.getMessage());
			} finally {
				receiver = null;
			}
		}
	}

	public final void openActivity(Class<?> pClass) {
		startIntent(this, pClass, null);
	}

	public final void openActivityWithExtras(Class<?> pClass, Bundle pBundle) {
		startIntent(this, pClass, pBundle);
	}

	public final void openActivity(Class<?> pClass, Bundle pBundle) {
		startIntent(this, pClass, pBundle);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on every launch made here, including the ValidAgainActivity
	 * launch from onResume.
	 */
	private void startIntent(Context context, Class<?> pClass, Bundle pBundle) {
		intent = new Intent(context, pClass);
		if (null != pBundle) {
			intent.putExtras(pBundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public final void openActivityForResult(Class<?> pClass, int requestCode) {
		// Unlike startIntent, this sets no new-task flag and no extras, so the result comes back
		// to this activity.
		intent = new Intent(this, pClass);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * finish
	 *
	 */
	public void actionFinish(View v) {
		finish();
	}
}
