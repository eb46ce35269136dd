/*
 * Multipart request entity that writes its parts as a MultipartEntity does, but through a
 * CountingOutputStream, so the listener sees progress for fid and can stop the write.
 */
package com.sina.mail.model;

import org.apache.http.entity.mime.MultipartEntity;

import com.sina.mail.callback.FileTransferListener;

import java.io.IOException;
import java.io.OutputStream;

public class MultipartEntityEx extends MultipartEntity {
	private String fid;
	private final FileTransferListener listener;

	public MultipartEntityEx(String fid, FileTransferListener listener) {
		this.fid = fid;
		this.listener = listener;

	}

	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener,
				this.fid));
	}
}
