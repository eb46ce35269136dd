/*
 * Getters expose the server fields, while only mid, fid, body, tagsName and check have setters;
 * every field type, including MailRole, Attachment, Folder and MailFlag, is Serializable, so a
 * Mail serializes with all of them.
 */
package com.sina.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * A mail: list entry and, once read, its body; date is the send time in seconds.
 * tagsName holds the tag folders of tags, looked up once for the list.
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mid;
	private int fid;
	private String subject;
	private String summary;
	private String body;
	/**
	 * date is held as a String, so callers parse it before any arithmetic.
	 */
	private String date;
	private MailRole from;
	private List<MailRole> to;
	private List<MailRole> cc;
	private List<MailRole> bcc;
	private List<Attachment> att;
	/**
	 * tags and tagsName are separate lists; setting tagsName leaves tags unchanged, so the two can
	 * drift apart.
	 */
	private List<Integer> tags;
	private List<Folder> tagsName;
	private MailFlag flags;
	/**
	 * check starts false and changes only through setCheck.
	 */
	private boolean check;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDate() {
		return date;
	}

	public MailRole getFrom() {
		return from;
	}

	public List<MailRole> getTo() {
		return to;
	}

	public List<MailRole> getCc() {
		return cc;
	}

	public List<MailRole> getBcc() {
		return bcc;
	}

	public List<Attachment> getAtt() {
		return att;
	}

	public List<Integer> getTags() {
		return tags;
	}

	public List<Folder> getTagsName() {
		return tagsName;
	}

	public void setTagsName(List<Folder> tagsName) {
		this.tagsName = tagsName;
	}

	public MailFlag getFlags() {
		return flags;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
