/*
 * Base application that, on create, registers itself as a listener with AppLifecycleManager,
 * passes it the subclass's log directory, configures Logger with the subclass's debug flag and the
 * tag "Mail", and then calls initApp. It keeps a stack of live activities that BaseActivity fills
 * and empties. refresh, the Refreshable callback, releases the subclass's resources, finishes
 * every tracked activity from newest to oldest, and then kills the process.
 */
package com.sina.mail.base;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.sina.mail.utils.AppLifecycleManager;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.Refreshable;

import java.util.Stack;

/**
 * Application 基类
 * 
 */
public abstract class BaseApplication extends Application implements
		Refreshable {
	private Stack<Activity> activityStack = new Stack<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		AppLifecycleManager.getInstance(getApplicationContext())
				.addListener(this);
		AppLifecycleManager.getInstance(getApplicationContext())
				.setLogDirectory(getLogDirectory());
		Logger.configure(isDebuggable(), "Mail");
		initApp();
	}

	protected abstract void initApp();

	protected abstract boolean isDebuggable();

	@Override
	public final void refresh() {
		releaseResources();

		if (null != activityStack) {
			while (!activityStack.isEmpty()) {
				// Removing before finish means the unregister inside BaseActivity.finish finds
				// nothing left to remove.
				activityStack.remove(activityStack.size() - 1).finish();
			}
		}

		Process.killProcess(Process.myPid());
	}

	protected abstract void releaseResources();

	public final void registerActivity(Activity activity) {
		activityStack.push(activity);
	}

	public final void unregisterActivity(Activity activity) {
		int position = activityStack.indexOf(activity);
		if (-1 != position) {
			activityStack.remove(position);
		}
	}

	protected abstract String getLogDirectory();
}
