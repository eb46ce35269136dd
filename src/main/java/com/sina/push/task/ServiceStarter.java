/*
 * Starts the app's push service with a command code: it reads the service action from preferences,
 * does nothing if that is null or empty, limits the intent to this package, and prints any
 * exception instead of rethrowing it.
 */
package com.sina.push.task;

import android.content.Context;
import android.content.Intent;

import com.sina.push.util.PushPreferences;

final class ServiceStarter implements Runnable {
	private final Context context;
	private final int command;
	
	ServiceStarter(Context context, int command){
		this.context = context;
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			String action = PushPreferences.getInstance(this.context).getServiceAction();
			if (action != null && !action.equals("")) {
				Intent serviceIntent = new Intent(action);
				serviceIntent.setPackage(this.context.getPackageName());
				serviceIntent.putExtra("key.command", command);
				this.context.startService(serviceIntent);
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
