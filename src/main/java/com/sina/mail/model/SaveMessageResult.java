/*
 * Result holder for a saved message: a spam flag plus two ids, xmsgid and newmid, each with a
 * getter and setter, and a toString that lists all three.
 */
package com.sina.mail.model;

public class SaveMessageResult {
	
	private boolean spam;
	private String xmsgid;
	private String newmid;
	
	public boolean isSpam() {
		return spam;
	}
	public void setSpam(boolean spam) {
		this.spam = spam;
	}
	public String getXmsgid() {
		return xmsgid;
	}
	public void setXmsgid(String xmsgid) {
		this.xmsgid = xmsgid;
	}
	public String getNewmid() {
		return newmid;
	}
	public void setNewmid(String newmid) {
		this.newmid = newmid;
	}
	
	@Override
	public String toString() {
		return "SaveMessageResult [spam=" + spam + ", xmsgid=" + xmsgid
				+ ", newmid=" + newmid + "]";
	}

	
}
