/*
 * Drives an in-app update: checkUpdate compares a given Version with the installed version code
 * and a locally stored version and shows a prompt, showDownloadDialog shows progress and starts a
 * thread running DownloadTask, and installApk opens the downloaded package with the system
 * installer. The package-private fields are shared state: the download thread writes progress and
 * reads cancelled, and the progress and finish runnables are posted to handler. showDownloadDialog
 * creates progressBar and progressText before it first posts progressRunnable and starts the
 * thread.
 */
package com.sina.mail.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Version;
import com.sina.mail.storage.AppSettings;

import java.io.File;

/**
 * 更新管理
 *
 */
public final class UpdateManager {
	/** 任务处理者 */
	Handler handler;
	/** 上下文对象 */
	Context context;
	/** 程序升级的最新版本信息 */
	Version lastVersion;
	/** 下载进度对话框 */
	Dialog updateDialog;
	/** 文件下载路径 */
	String downloadDir;
	/** 应用保存路径 */
	String apkPath;
	/** 当前APP的版本号 */
	int currentVersionCode = 0;

	/** 下载任务 */
	Runnable downloadRunnable;
	/** 进度条处理 */
	Runnable progressRunnable;
	/** 下载完成处理 */
	Runnable finishRunnable;
	/** 下载进度 */
	int progress;
	/** 下载任务执行线程 */
	Thread downloadThread;
	/** 取消更新标志 */
	boolean cancelled = false;
	/** 升级提示对话框中的进度条 */
	ProgressBar progressBar;
	/** 升级进度文字指示控件 */
	TextView progressText;
	/** 升级通知显示回调 */
	private Callback updateCallback;

	/**
	 * 带上下文对象的构造函数
	 *
	 * @param context Activity
	 */
	public UpdateManager(Context context) {
		// Each task is handed this manager; DownloadTask reads the URL, paths, handler and cancel
		// flag from it.
		this.downloadRunnable = new DownloadTask(this);
		this.progressRunnable = new ProgressUpdateTask(this);
		this.finishRunnable = new DownloadFinishTask(this);
		this.context = context;
		// A Handler with no Looper argument binds to the constructing thread's Looper, so that
		// thread needs one, and posted runnables run there.
		this.handler = new Handler();
		StringBuilder builder = new StringBuilder();
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			File file = Environment.getExternalStorageDirectory();
			builder.append(file.getAbsolutePath());
		}
		// Without mounted storage the prefix is empty, so downloadDir is "/download/" and apkPath
		// "/download/app.apk".
		builder.append("/download/");
		this.downloadDir = builder.toString();
		builder.append("app.apk");
		this.apkPath = builder.toString();
	}

	/**
	 * 设置取消下载标志
	 */
	void cancelDownload() {
		// Read by DownloadTask after each written chunk; it ends the loop without posting
		// finishRunnable.
		this.cancelled = true;
	}

	/**
	 * 检测是否有更新
	 *
	 * @param newVersion 检测到的新版本信息
	 */
	public final void checkUpdate(Version newVersion) {
		if (newVersion == null) {
			// 判断新版本存在与否有一个回调函数
			if (updateCallback != null) {

			}
			return;
		}

		// Stored before the checks so the download task and installApk can read it later.
		this.lastVersion = newVersion;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfos = packageManager.getPackageInfo(context.getPackageName(), 0);
			// If the lookup fails, currentVersionCode keeps its earlier value, 0 on a fresh
			// manager, and installApk then saves no version.
			this.currentVersionCode = packageInfos.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(getClass(), e.getMessage());
		}
		// Example: installed code 12 and latest 12 return here with no prompt.
		if (this.lastVersion.getLastVersion() <= this.currentVersionCode) {
			if (updateCallback != null) {

			}
			return;
		}

		// 本地记录的版本不低于最新版本时不再提示
		final AppSettings settings = new AppSettings(context);
		// installApk writes the latest version through AppSettings.setLastVersion; a stored value
		// at or above the latest skips the prompt.
		if (settings.getLastVersion() >= this.lastVersion.getLastVersion()) {
			return;
		}

		// 弹出升级对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Resources resources = context.getResources();
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.color.white);

		TextView findUpdate = new TextView(context);
		findUpdate.setPadding(resources.getDimensionPixelSize(R.dimen.dp_10), resources.getDimensionPixelSize(R.dimen.dp_10), 0, 0);
		String findUpdateStr = new StringBuilder(context.getString(R.string.find_update)).append(
				lastVersion.getLastVersionName()).append(context.getString(R.string.isUpdate)).toString();
		findUpdate.setText(findUpdateStr);
		findUpdate.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_large));

		CheckBox checkBox = new CheckBox(context);
		checkBox.setChecked(false);
		checkBox.setText("不再询问");

		container.addView(findUpdate);
		container.addView(checkBox);

		// Example: installed 10, minimum 11, latest 12 hides the box, since 11 > 10.
		if (this.lastVersion.getMinVersion() > this.currentVersionCode) {
			// 小于最小版本号则必须升级，如果当前版本大于等于最小版本号则可以忽略升级
			checkBox.setVisibility(View.GONE);
		}

		builder.setView(container);
		builder.setPositiveButton(context.getString(R.string.yes), new StartDownloadClickListener(this));
		builder.setNeutralButton(context.getString(R.string.cancel), new UpdateDialogClickListener(this, checkBox, settings));
		builder.setOnCancelListener(new UpdateCancelListener(this));
		// The back key and outside touches do not dismiss the prompt; one of its two buttons has
		// to be pressed.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	void showDownloadDialog() {
		Resources resources = context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.update_ing));
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundResource(R.color.white);
		this.progressBar = new ProgressBar(context);
		int size = context.getResources().getDimensionPixelSize(R.dimen.dp_40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		progressBar.setLayoutParams(params);
		this.progressText = new TextView(context);
		progressText.setPadding(resources.getDimensionPixelSize(R.dimen.dp_5), resources.getDimensionPixelSize(R.dimen.dp_20),
				0, resources.getDimensionPixelSize(R.dimen.dp_20));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_large));
		container.addView(progressBar);
		container.addView(progressText);
		builder.setView(container);
		builder.setNegativeButton(context.getString(R.string.cancel), new DownloadCancelClickListener(this));
		builder.setOnCancelListener(new DownloadCancelListener(this));
		this.updateDialog = builder.create();
		updateDialog.show();
		// The progress views above exist before this first post and before the worker starts.
		handler.post(progressRunnable);
		this.downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	/**
	 * 安装下载好的应用
	 */
	void installApk() {
		File file = new File(apkPath);
		if (file.exists()) {
			// A zero code means the installed version could not be read, and then no version is
			// recorded.
			if (this.currentVersionCode != 0) {
				new AppSettings(context).setLastVersion(lastVersion.getLastVersion());
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
