/*
 * Output stream wrapper that counts the bytes written for one file id and reports the running
 * total to a FileTransferListener after every write. Before each write it asks the listener
 * whether that file is stopped; if so, it throws IOException with the message Stop, which ends the
 * write in progress.
 */
package com.sina.mail.model;

import com.sina.mail.callback.FileTransferListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream  
{
  private long transferred;
  private final FileTransferListener listener;
  private String fid;
  public CountingOutputStream(OutputStream out , FileTransferListener listener,String fid)
  {
    super(out);
    this.listener = listener;
    this.fid = fid;
    this.transferred = 0;
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
	  if (this.listener.isStopped(this.fid)) {
		  throw new IOException("Stop");
	  }
    out.write(b, off, len);
    this.transferred += len;
    this.listener.onFileProgress(this.fid, this.transferred);
  }

  public void write(int b) throws IOException
  {
	  if (this.listener.isStopped(this.fid)) {
		  throw new IOException("Stop");
	  }
    out.write(b);
    this.transferred += 1L;
    this.listener.onFileProgress(this.fid, this.transferred);
  }
}
