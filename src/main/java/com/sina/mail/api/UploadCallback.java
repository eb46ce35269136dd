package com.sina.mail.api;

public interface UploadCallback {
  void onUploadResult(String value,int method,int tag);
  void onUploadResult(Object value, int method, int tag);
  
}
