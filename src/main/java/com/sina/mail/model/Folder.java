package com.sina.mail.model;

import java.io.Serializable;

/**
 * A folder of an account. The menu keeps folders in the order of sequence (t_menu), isHide 1
 * hides a folder from the menu; icon is a drawable id and color holds the background and text
 * colors of a tag (6 hex digits each).
 */
public class Folder implements Serializable, Comparable<Folder> {

	private static final long serialVersionUID = 1L;
	private int fid;
	private String fname;
	private int msgcount;
	private int unreadmsgcount;
	private FolderFlag flags;
	private String color;
	private int icon;
	private int isHide;
	private int sequence;

	/**
	 * Folders sort by their place in the menu.
	 */
	@Override
	public int compareTo(Folder another) {
		return sequence - another.sequence;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public int getUnreadmsgcount() {
		return unreadmsgcount;
	}

	public void setUnreadmsgcount(int unreadmsgcount) {
		this.unreadmsgcount = unreadmsgcount;
	}

	public FolderFlag getFlags() {
		return flags;
	}

	public void setFlags(FolderFlag flags) {
		this.flags = flags;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
