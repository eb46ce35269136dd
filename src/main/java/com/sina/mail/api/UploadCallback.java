/*
 * Receives the outcome of an upload call as a value, a status and a tag, in string or object form.
 */
package com.sina.mail.api;

public interface UploadCallback {
  void onUploadResult(String value,int status,int tag);
  void onUploadResult(Object value, int status, int tag);
  
}
