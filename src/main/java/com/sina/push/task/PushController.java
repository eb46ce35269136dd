/*
 * Stores the connection type in preferences through setState and reads it back in isActive, which
 * reports true only for types 0 and 2.
 */
package com.sina.push.task;

import com.sina.push.util.PushPreferences;

/**
 * push控制类
 * 
 */
public final class PushController {

	/**
	 * 单例
	 */
	private static PushController instance;

	private PushPreferences config;

	private PushController(PushPreferences config) {
		this.config = config;
	}

	/**
	 * Only the first call's config is kept; the argument of every later call is ignored.
	 */
	public static synchronized PushController getInstance(
			PushPreferences config) {
		if (instance == null) {
			instance = new PushController(config);
		}
		return instance;
	}

	public final void setState(Integer state) {
		config.setConnType(state.intValue());
	}

	public final boolean isActive() {
		int state = config.getConnType();
		return (state == 0)
				|| (state == 2);
	}

}
