/*
 * Serializable pair of a part number and a URI, both kept as strings; DiskFile holds a list of
 * these for a multipart upload.
 */
package com.sina.mail.model;

import java.io.Serializable;

public class PartSign implements Serializable {

	/**
	 * 网盘上传所要用到单片签名的签名内容
	 */
	private static final long serialVersionUID = -4122920373572465843L;
	private String part_number;
    private String uri;
	public String getPart_number() {
		return part_number;
	}
	public void setPart_number(String part_number) {
		this.part_number = part_number;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
    
    
}
