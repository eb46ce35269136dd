package com.sina.mail.model;

import java.io.Serializable;

/**
 * Client version info: the newest version, the oldest one still supported and where to get the update.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private int lastVersion;
	private String lastVersionName;
	private int minVersion;
	private String updateUrl;

	public int getLastVersion() {
		return lastVersion;
	}

	public String getLastVersionName() {
		return lastVersionName;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}
}
