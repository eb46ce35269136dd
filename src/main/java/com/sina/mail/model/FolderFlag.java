/*
 * Serializable set of three boolean folder attributes (system, user and POP), each false until its
 * setter is called; the class only stores and returns them.
 */
package com.sina.mail.model;

import java.io.Serializable;

/**
 * 文件夹属性 
 */
public class FolderFlag  implements Serializable {

	private boolean sys = false;//系统文件
	private boolean user = false;// 用户文件
	private boolean pop = false;//pop服务
	
	public boolean isSys() {
		return sys;
	}
	public void setSys(boolean sys) {
		this.sys = sys;
	}
	
	public boolean isUser() {
		return user;
	}
	public void setUser(boolean user) {
		this.user = user;
	}
	
	public boolean isPop() {
		return pop;
	}
	public void setPop(boolean pop) {
		this.pop = pop;
	}

	
}
