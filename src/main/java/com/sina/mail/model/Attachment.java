package com.sina.mail.model;

import com.sina.mail.utils.FileUtil;

import java.io.Serializable;

/**
 * An attachment of a mail, or a file linked from a web page (web). size is the size in bytes
 * as text, download the address to fetch it from.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String size;
	private String type;
	private String download;
	private boolean web;

	public boolean isImage() {
		return type != null && type.startsWith("image/");
	}

	/**
	 * Local file name of a downloaded attachment: its id plus the extension of its name.
	 */
	public String getDownloadFilename() {
		return id + FileUtil.fileExtension(name);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public boolean isWeb() {
		return web;
	}

	public void setWeb(boolean web) {
		this.web = web;
	}
}
