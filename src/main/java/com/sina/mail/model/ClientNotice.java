package com.sina.mail.model;

import java.util.List;

/**
 * Reply of the notice poll: new notices, the newest notice id and the displays to show.
 */
public class ClientNotice {

	private List<Notice> notice;
	private int notice_id;
	private List<Display> display;

	public List<Notice> getNotice() {
		return notice;
	}

	public int getNotice_id() {
		return notice_id;
	}

	public List<Display> getDisplay() {
		return display;
	}
}
