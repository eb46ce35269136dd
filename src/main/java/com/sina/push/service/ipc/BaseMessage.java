/*
 * Base for the IPC messages; subclasses write and read app id, type and their payload through one
 * Bundle.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

/**
 * Inter-process messages for services
 */
public abstract class BaseMessage {

	private int type;
	private String appId;

	protected Bundle extras;

	public BaseMessage() {
		// toBundle implementations fill and return this same Bundle, so repeated calls overwrite
		// its keys.
		this.extras = new Bundle();
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public abstract Bundle toBundle();

	public abstract BaseMessage fromBundle(Bundle bundle);

}
