/*
 * Mail alert settings for one email account, kept as int fields for the inbox, subscribed folders,
 * junk and night do-not-disturb mode, plus the address and two fields named proxy1 and proxy2.
 * Each field has a plain getter and setter with no range checks, so any int is accepted and stored
 * as given.
 */
package com.sina.mail.model;

/**
 * 邮箱提醒项
 * 
 */
public class EmailAlertBean {
	// 收件箱是否提醒
	private int inbox;
	public int getInbox() {
		return inbox;
	}
	public void setInbox(int inbox) {
		this.inbox = inbox;
	}
	
	// 订阅文件夹是否提醒
	private int subscribed;
	public int getSubscribed() {
		return subscribed;
	}
	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}
	
	// 垃圾箱是否提醒
	private int junk;
	public int getJunk() {
		return junk;
	}
	public void setJunk(int junk) {
		this.junk = junk;
	}
	
	// 夜间免打扰
	private int night_disturb_mode;
	public int getNight_disturb_mode() {
		return night_disturb_mode;
	}
	public void setNight_disturb_mode(int night_disturb_mode) {
		this.night_disturb_mode = night_disturb_mode;
	}
	
	// 邮箱
	private String email;
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	private int proxy1;
	public int getProxy1() {
		return proxy1;
	}
	public void setProxy1(int proxy1) {
		this.proxy1 = proxy1;
	}
	
	private int proxy2;
	public int getProxy2() {
		return proxy2;
	}
	public void setProxy2(int proxy2) {
		this.proxy2 = proxy2;
	}
	
	/**
	 * Lists every field, the email address included, in declaration order.
	 */
	@Override
	public String toString() {
		return "EmailAlertBean [inbox=" + inbox + ", subscribed="
				+ subscribed + ", junk=" + junk + ", night_disturb_mode="
				+ night_disturb_mode + ", email=" + email + ", proxy1="
				+ proxy1 + ", proxy2=" + proxy2 + "]";
	}

	
	
	
}
