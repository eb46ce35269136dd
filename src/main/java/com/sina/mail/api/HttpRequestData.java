/*
 * Mutable record for HttpHelper: callers set url, method and entity or formParams, and the helper
 * writes statusCode, reasonPhrase and responseBody back; method starts as METHOD_GET.
 */
package com.sina.mail.api;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

final class HttpRequestData {
  public HttpEntity entity;
  public int method;
  public String url;
  public String name;
  public int statusCode;
  public int code;
  public String reasonPhrase;
  public Object responseBody;
  public Class<?> responseType;
  public int tintColor = 0xff79ae68;
  public List<NameValuePair> formParams;
  public int pageIndex=0;
  public int pageCount=0;
  
  public HttpRequestData() {
    method = HttpHelper.METHOD_GET;
  }
  
}
