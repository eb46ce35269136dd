/*
 * Stores one error log record (who, when, which page and api, and the exception text) as getter
 * and setter pairs that keep whatever values they are given; it is not Serializable.
 */
package com.sina.mail.model;

/**
 * An error log, kept in t_error_logs.
 */
public class ErrorLog {

	private long id;
	private String userid;
	/**
	 * time is plain text; no format is enforced, and an unset field stays null.
	 */
	private String time;
	private String page;
	private String api;
	private String expinfo;
	private String errdefine;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getExpinfo() {
		return expinfo;
	}

	public void setExpinfo(String expinfo) {
		this.expinfo = expinfo;
	}

	public String getErrdefine() {
		return errdefine;
	}

	public void setErrdefine(String errdefine) {
		this.errdefine = errdefine;
	}
}
