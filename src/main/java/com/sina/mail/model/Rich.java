package com.sina.mail.model;

/**
 * One piece of a mail body: type 0 is html text, type 1 an image.
 */
public class Rich {

	private int type;
	private String content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
