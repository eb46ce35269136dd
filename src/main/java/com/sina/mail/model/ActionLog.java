package com.sina.mail.model;

/**
 * A user action log, kept in t_action_logs; acode is the code of the page or button.
 */
public class ActionLog {

	private long id;
	private String userid;
	private String lst;
	private String acode;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLst() {
		return lst;
	}

	public void setLst(String lst) {
		this.lst = lst;
	}

	public String getAcode() {
		return acode;
	}

	public void setAcode(String acode) {
		this.acode = acode;
	}
}
