/*
 * Plain data holder for one saved search of an account: the key that was searched, when it was
 * searched and the owning account's uid, with a row id, each read and written through its own
 * getter and setter.
 */
package com.sina.mail.model;

/**
 * One search keyword of an account, kept in t_search_record.
 */
public class SearchRecord {

	private int id;
	private String searchKey;
	private String searchTime;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
