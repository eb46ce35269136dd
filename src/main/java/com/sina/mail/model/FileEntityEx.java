/*
 * File request entity whose writeTo streams the file through a CountingOutputStream, so the given
 * listener receives progress for fid and can stop the transfer between writes.
 */
package com.sina.mail.model;

import com.sina.mail.callback.FileTransferListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FileEntityEx extends FileEntity {
	private String fid;
	private final FileTransferListener listener;

	public FileEntityEx(File file, String contentType,String fid, FileTransferListener listener) {
		super(file, contentType);
		this.fid = fid;
		this.listener = listener;

	}

	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener,
				this.fid));
	}
}
