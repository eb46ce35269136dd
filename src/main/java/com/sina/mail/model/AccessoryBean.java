/*
 * Plain getter and setter pairs store an attachment's name, path, numeric size, size text, type
 * and prompt with no checks; every field is a String or double, so the whole object serializes.
 */
package com.sina.mail.model;

import java.io.Serializable;

/**
 * A file attached to a mail or feedback before it is sent.
 */
public class AccessoryBean implements Serializable {

	/**
	 * Changing the fields without changing this id stops copies serialized earlier from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String filePath;
	/**
	 * Nothing ties fileSize to fileSizeStr; setting one leaves the other unchanged.
	 */
	private double fileSize;
	private String fileSizeStr;
	private String type;
	private String prompt;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
