/*
 * Runs HTTP calls described by an HttpRequestData and writes the outcome back into that same
 * object. sendRequest passes the data to executeRequest, which builds a GET, POST or PUT on a
 * fresh DefaultHttpClient. A 200 answer stores the body and saves a MonitorLog marked "ok". Any
 * other status saves a MonitorLog holding the status text and then throws ApiException. uploadFile
 * is a separate path that posts data.entity and swallows its own errors.
 */
package com.sina.mail.api;

import android.content.Context;

import com.sina.mail.app.App;
import com.sina.mail.model.MonitorLog;
import com.sina.mail.storage.MailDao;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DateUtils;
import com.sina.mail.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class HttpHelper {
  private static final String TAG = HttpHelper.class.getSimpleName();

  private static final String HEADER_ACCEPT = "Accept";

  private static final String ACCEPT_HEADER_GENERAL = "text/json";

  /**
   * Codes for HttpRequestData.method; executeRequest treats any other value as a GET with the
   * Accept header.
   */
  public static final int METHOD_GET = 0;

  public static final int METHOD_PUT = 2;

  public static final int METHOD_POST = 4;

  /**
   * Lombok's SneakyThrows lets checked IOExceptions from execute and EntityUtils reach the caller
   * without a throws clause.
   */
  @SneakyThrows
  public static final HttpRequestData sendRequest(Context context, HttpRequestData data) {
    final long beginTime = System.currentTimeMillis();
    // Verb text used only in the monitor log; the request itself is built from data.method in
    // executeRequest.
    String method = "GET";
    switch (data.method) {
    case METHOD_GET:
      method = "GET";
      break;
    case METHOD_POST:
      method = "POST";
      break;
    default:
      break;
    }
    HttpResponse resp = executeRequest(data);
    int responseCode = resp.getStatusLine().getStatusCode();
    data.statusCode = responseCode;

    // Taken after the status line arrives but before the body is read, so the logged duration
    // leaves out reading a 200 body.
    final long endTime = System.currentTimeMillis();

    if (responseCode == 200) {
      String body = EntityUtils.toString(resp.getEntity());
      data.responseBody = body;
      // Logged size counts the body's bytes in the default charset, e.g. a body "ok" logs 2.
      long size = body.getBytes().length;

      MonitorLog monitorLog = new MonitorLog(1L, AccessTokenPrefs.loadToken(context).getEmail(), data.url,
          DateUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", beginTime),
          DateUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", endTime), method,
          (int) (endTime - beginTime), (int) size, "ok");
      App.getInstance().getDataStore().saveMonitorLog(monitorLog);
    } else {
      MailDao dao = App.getInstance().getDataStore();

      data.reasonPhrase = resp.getStatusLine().getReasonPhrase();
      // Gives text such as "404 Not Found", used by both the log entry and the exception message.
      String error = "" + resp.getStatusLine().getStatusCode() + " "
          + resp.getStatusLine().getReasonPhrase();
      dao.saveMonitorLog(new MonitorLog(1L, dao.getLoginToken().getEmail(), data.url,
          DateUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", beginTime),
          DateUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", endTime), method,
          (int) (endTime - beginTime), 0, error));

      // The log is saved before throwing; the caller's data object still holds statusCode and
      // reasonPhrase.
      throw new ApiException(error);
    }

    return data;
  }

  @SneakyThrows
  private static final HttpResponse executeRequest(HttpRequestData data) {
    Logger.info(HttpHelper.class, data.url);
    // Typed as the common base so each branch can assign its own request; every branch creates an
    // HttpGet, HttpPost or HttpPut, which is why the cast to HttpUriRequest below holds.
    AbstractHttpMessage httpMessage = null;
    switch (data.method) {
    case METHOD_GET:
      httpMessage = new HttpGet(data.url);
      ((HttpRequestBase) httpMessage)
          .addHeader(HEADER_ACCEPT, ACCEPT_HEADER_GENERAL);
      break;
    case METHOD_POST:
      HttpPost httpPost = new HttpPost(data.url);
      httpMessage = httpPost;
      // A ready entity wins over formParams; with neither, the POST goes out with no body.
      if (data.entity != null) {
        httpPost.setEntity(data.entity);
      } else {
        if (data.formParams != null) {
          try {
            // Pairs are form-encoded as UTF-8, e.g. a=1 and b=x y become a=1&b=x+y.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                data.formParams, "UTF-8");
            httpPost.setEntity(entity);
          } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; the request goes out without a body otherwise
          }
        }
      }
      break;
    case METHOD_PUT:
      HttpPut httpPut = new HttpPut(data.url);
      httpMessage = httpPut;
      if (data.entity != null) {
        httpPut.setEntity(data.entity);
      }
      break;
    default:
      httpMessage = new HttpGet(data.url);
      ((HttpRequestBase) httpMessage)
          .addHeader(HEADER_ACCEPT, ACCEPT_HEADER_GENERAL);
      break;
    }

    // A new client per call, so no connection is reused; connecting may take up to 15 s and each
    // socket read up to 30 s.
    HttpClient httpClient = new DefaultHttpClient();
    HttpProtocolParams.setUserAgent(httpClient.getParams(), "SMail/1.0.3");
    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);

    return httpClient.execute((HttpUriRequest) httpMessage);
  }


  /**
   * Posts data.entity to data.url and returns the same object. responseBody holds the UTF-8 body
   * on a 200 and null on any other status or exception; statusCode is not set.
   */
  public static HttpRequestData uploadFile(HttpRequestData data) {
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(data.url);

    // The 30 s connect and 60 s read timeouts go on this request's own params, while the user
    // agent goes on the client's.
    HttpParams myHttpParams = new BasicHttpParams();
    HttpProtocolParams.setUserAgent(httpClient.getParams(), "SMail/1.0.3");

    HttpConnectionParams.setConnectionTimeout(myHttpParams, 30000);
    HttpConnectionParams.setSoTimeout(myHttpParams, 60000);
    httpPost.setParams(myHttpParams);

    String result = null;

    try {
      httpPost.setEntity(data.entity);
      HttpResponse response = httpClient.execute(httpPost);

      Logger.info(
          HttpHelper.class,
          " http file upload response state  is:"
              + response.getStatusLine().getStatusCode());
      if (response.getStatusLine().getStatusCode() == 200) {
        result = readStream(response.getEntity().getContent());
      }

      Logger.info(HttpHelper.class, " http file upload result is:" + result);

    } catch (Exception e) {
      e.printStackTrace();
      Logger.error(HttpHelper.class,
          " http file upload exception is:" + e.toString());
    }
    data.responseBody = result;
    return data;

  }

  /**
   * Copies in 1 KB chunks until read returns -1, then decodes all bytes at once, so a multi-byte
   * character split across chunks stays whole; the stream is not closed here.
   */
  private static String readStream(InputStream is) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    int i;
    byte[] buff = new byte[1024];
    while ((i = is.read(buff)) != -1) {
      bo.write(buff, 0, i);
    }
    return new String(bo.toByteArray(), "utf-8");
  }

}
