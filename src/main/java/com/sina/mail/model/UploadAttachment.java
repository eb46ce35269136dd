/*
 * Wrapper that holds one Attachment in its file field.
 */
package com.sina.mail.model;

/**
 * 网盘添加附件数据结构
 * 
 */
public class UploadAttachment {
	private Attachment file;

	public Attachment getFile() {
		return file;
	}

	public void setFile(Attachment file) {
		this.file = file;
	}
}
