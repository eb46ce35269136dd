package com.sina.mail.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.mailops.FolderHelper;
import com.sina.mail.model.AccessoryBean;
import com.sina.mail.model.ClientNotice;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Disk;
import com.sina.mail.model.DiskFileDownload;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Multipart;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.SaveMessageResult;
import com.sina.mail.model.UploadAttachment;
import com.sina.mail.model.Version;
import com.sina.mail.utils.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the mail server's HTTP API.
 *
 * Every call is sent on this object's worker thread, one after another in the order they were
 * made. The reply goes to the callback on the main thread: a model (parsed with Gson) or, for
 * calls whose callers read the JSON themselves, the JSON text typed as Object, through
 * onUploadResult(Object, status, tag). A failure goes through onUploadResult(String message,
 * code, tag), where code is the server's "r" code or the HTTP status. The tag is the value given
 * to setRequestCode just before the call (-1 when none was given); it is used for one call only.
 */
public final class MailApi {
  private static final String TAG = MailApi.class.getSimpleName();

  /** Tag of a reply whose call was not preceded by setRequestCode. */
  private static final int NO_TAG = -1;

  private static final Gson GSON = new Gson();

  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final Context context;

  private final String baseUrl;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final ThreadPoolExecutor worker;

  private UploadCallback callback;

  private int nextTag = NO_TAG;

  public MailApi(Context context) {
    this.context = context.getApplicationContext();
    this.baseUrl = context.getString(R.string.api_base_url);
    worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
          @Override
          public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
          }
        });
    worker.allowCoreThreadTimeOut(true);
  }

  // ---------------------------------------------------------------- callback and tag

  /** Sets the receiver of the replies; null drops them. */
  public final void setCallback(UploadCallback callback) {
    this.callback = callback;
  }

  public final void setListener(UploadCallback callback) {
    setCallback(callback);
  }

  public final void setUploadCallback(UploadCallback callback) {
    setCallback(callback);
  }

  /** Tags the reply of the next call with code. */
  public final void setRequestCode(int code) {
    this.nextTag = code;
  }

  // ---------------------------------------------------------------- account

  /** Exchanges the KeyEncryptor code for a token. Reply: Oauth2AccessToken. */
  public final void fetchAccessToken(String code) {
    post("oauth2/access_token", Oauth2AccessToken.class, "code", code);
  }

  /** Reply: Oauth2AccessToken carrying the account's settings (email, uploadLink, ...). */
  public final void getSettings() {
    getSettingsByToken(accessToken());
  }

  public final void getSettingsByToken(String accessToken) {
    get("account/settings", Oauth2AccessToken.class, "access_token", accessToken);
  }

  /** Reply: Version. */
  public final void getClientVersion() {
    get("client/version", Version.class);
  }

  // ---------------------------------------------------------------- folders and mails

  /** Reply: FolderContent. */
  public final void listFolders() {
    get("folders/list", FolderContent.class, "access_token", accessToken());
  }

  /** Reply: MailContent, count mails of folder fid from start on, newest first. */
  public final void listMessages(int fid, int start, int count) {
    get("mails/list", MailContent.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "start", String.valueOf(start), "count", String.valueOf(count));
  }

  /** Reply: Mail with its body. */
  public final void getMessage(int fid, String mid) {
    get("mails/get", Mail.class, "access_token", accessToken(), "fid", String.valueOf(fid), "mid", mid);
  }

  /** Reply: MailContent of the mails of folder fid (0: all) that hold keyword. */
  public final void findMessages(String keyword, int fid) {
    get("mails/search", MailContent.class, "access_token", accessToken(), "keyword", keyword,
        "fid", String.valueOf(fid));
  }

  /** Reply: JSON {"r","d"}. */
  public final void markMessagesRead(int fid, String mid) {
    markMessagesRead(fid, Collections.singletonList(mid));
  }

  /** Reply: JSON {"r","d"}. */
  public final void markMessagesRead(int fid, List<String> mids) {
    post("mails/read", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mids", join(mids));
  }

  /** Reply: JSON {"r","d"}. */
  public final void markMessagesReplied(int fid, String mid) {
    post("mails/replied", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mid", mid);
  }

  /**
   * Puts the tags of addTags on the mails and takes those of removeTags off (fid 70 is the star).
   * Reply: JSON {"r","d"}.
   */
  public final void markMessages(int fid, List<Folder> addTags, List<String> mids, List<Folder> removeTags) {
    post("mails/tag", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mids", join(mids), "add", joinFids(addTags), "remove", joinFids(removeTags));
  }

  /** Reply: JSON {"r","d"}. */
  public final void moveMessages(int fid, List<String> mids, int toFid) {
    post("mails/move", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mids", join(mids), "to", String.valueOf(toFid));
  }

  /** Reply: JSON {"r","d"}. */
  public final void deleteMessage(int fid, String mid) {
    deleteMessages(fid, Collections.singletonList(mid));
  }

  /** Moves the mails to the trash, or removes them when they are there. Reply: JSON {"r","d"}. */
  public final void deleteMessages(int fid, List<String> mids) {
    post("mails/delete", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mids", join(mids));
  }

  /**
   * spam true moves the mail to the junk folder, false back to the inbox; a non-null block
   * address is put on (spam) or taken off (not spam) the account's block list.
   * Reply: JSON {"r","d"}.
   */
  public final void reportSpam(int fid, String mid, boolean spam, int type, String block) {
    post("mails/spam", String.class, "access_token", accessToken(), "fid", String.valueOf(fid),
        "mid", mid, "spam", String.valueOf(spam), "type", String.valueOf(type), "block", block);
  }

  // ---------------------------------------------------------------- sending

  /** attachments: comma separated attachment ids. Reply: JSON {"r","d"}. */
  public final void sendMessage(String to, String cc, String bcc, String subject, String body,
      String attachments, String replyMid, String forwardMid, String draftMid) {
    post("mails/send", String.class, "access_token", accessToken(), "to", to, "cc", cc, "bcc", bcc,
        "subject", subject, "body", body, "att", attachments, "reply_mid", replyMid,
        "forward_mid", forwardMid, "draft_mid", draftMid);
  }

  /** Saves a new draft, or replaces draftMid. Reply: SaveMessageResult. */
  public final void saveDraft(String to, String cc, String bcc, String subject, String body,
      String attachments, String draftMid) {
    post("mails/draft", SaveMessageResult.class, "access_token", accessToken(), "to", to, "cc", cc,
        "bcc", bcc, "subject", subject, "body", body, "att", attachments, "draft_mid", draftMid);
  }

  /** Reply: UploadAttachment. */
  public final void uploadAttachment(AccessoryBean accessory) {
    MultipartEntityBuilder builder = multipartBuilder();
    addFile(builder, "file", accessory);
    upload("attachments/upload", UploadAttachment.class, builder.build(), "access_token", accessToken());
  }

  // ---------------------------------------------------------------- contacts

  /** Reply: Contacts. */
  public final void listContacts() {
    get("contacts/list", Contacts.class, "access_token", accessToken());
  }

  /** Reply: Contacts, the addresses written to last. */
  public final void listRecentContacts() {
    get("contacts/recent", Contacts.class, "access_token", accessToken());
  }

  // ---------------------------------------------------------------- phone

  /**
   * Asks for a verification code sent to phone; isRegister checks first that the phone has no
   * mailbox and is bound to none. Reply: JSON {"r","d"}.
   */
  public final void requestPhoneVerification(String phone, boolean isRegister) {
    post("phone/verify_code", String.class, "access_token", accessToken(), "phone", phone,
        "register", String.valueOf(isRegister));
  }

  /** sign: HMAC-SHA1 of the code. Reply: JSON {"r","d"}. */
  public final void verifyPhone(String phone, String sign, boolean isRegister) {
    post("phone/verify", String.class, "phone", phone, "sign", sign, "register", String.valueOf(isRegister));
  }

  /** Creates the phone's mailbox. Reply: JSON {"r","d"}. */
  public final void registerPhone(String phone, String sign, String password, boolean isRegister) {
    post("phone/register", String.class, "phone", phone, "sign", sign, "password", password,
        "register", String.valueOf(isRegister));
  }

  /** Binds phone to the signed-in account. Reply: JSON {"r","d"}. */
  public final void bindPhone(String phone, String sign) {
    post("phone/bind", String.class, "access_token", accessToken(), "phone", phone, "sign", sign);
  }

  // ---------------------------------------------------------------- feedback

  /** files may be null. Reply: JSON {"r","d"}. */
  public final void sendFeedback(String body, String subject, List<AccessoryBean> files) {
    MultipartEntityBuilder builder = multipartBuilder();
    builder.addTextBody("body", body == null ? "" : body, ContentType.create("text/plain", UTF8));
    builder.addTextBody("subject", subject == null ? "" : subject, ContentType.create("text/plain", UTF8));
    if (files != null) {
      for (AccessoryBean file : files) {
        addFile(builder, "file", file);
      }
    }
    upload("feedback", String.class, builder.build(), "access_token", accessToken());
  }

  // ---------------------------------------------------------------- disk

  /** Reply: Disk. */
  public final void listDiskFiles(String folder) {
    get("disk/list", Disk.class, "access_token", accessToken(), "path", folder);
  }

  /** Reply: JSON {"r":0,"d":[deleted paths]}. */
  public final void deleteFiles(String folder, String name) {
    post("disk/delete", String.class, "access_token", accessToken(), "path", folder, "name", name);
  }

  /** Reply: DiskFileDownload, the address the file downloads from. */
  public final void getDiskMedia(String path) {
    get("disk/media", DiskFileDownload.class, "access_token", accessToken(), "path", path);
  }

  /** Reply: JSON {"r":0,"d":{name: address for one multipart POST of the file}}. */
  public final void getDiskUploadUrl(String folder, String name) {
    get("disk/upload_url", String.class, "access_token", accessToken(), "path", folder, "name", name);
  }

  /**
   * Starts an upload in parts. Reply: Multipart, status 202 when the server already holds a file
   * with this sha1 (fileinfo is then the stored file), else fileinfo carries the part addresses.
   */
  public final void initMultipartUpload(String folder, String name, long bytes, String sha1, int partnum) {
    post("disk/multipart/init", Multipart.class, "access_token", accessToken(), "path", folder,
        "name", name, "bytes", String.valueOf(bytes), "sha1", sha1, "partnum", String.valueOf(partnum));
  }

  /** Reply: Multipart with the parts stored so far, or null for an unknown upload. */
  public final void listUploadedParts(String uploadId, String uploadKey) {
    get("disk/multipart/parts", Multipart.class, "access_token", accessToken(), "upload_id", uploadId,
        "upload_key", uploadKey);
  }

  /** hash: the parts' etags joined by commas. Reply: Multipart, status 200 with fileinfo, 532 on a mismatch. */
  public final void completeMultipartUpload(String uploadId, String uploadKey, String hash) {
    post("disk/multipart/complete", Multipart.class, "access_token", accessToken(),
        "upload_id", uploadId, "upload_key", uploadKey, "hash", hash);
  }

  // ---------------------------------------------------------------- notices and push

  /** Switches the account's notices on this device. Reply: JSON {"r","d"}. */
  public final void setClientNoticeSettingBasic(String accessToken, String deviceId, boolean enabled) {
    post("notice/setting", String.class, "access_token", accessToken, "device_id", deviceId,
        "enabled", String.valueOf(enabled));
  }

  /** Registers (or drops) the push client id for the account. Reply: JSON {"r","d"}. */
  public final void setClientNoticeSetting(String accessToken, String deviceId, String clientId, boolean enabled) {
    post("notice/client", String.class, "access_token", accessToken, "device_id", deviceId,
        "client_id", clientId, "enabled", String.valueOf(enabled));
  }

  /** Reply: ClientNotice, the notices after lastNoticeId and the current displays. */
  public final void pullClientNotice(String mac, String lastNoticeId) {
    get("notice/pull", ClientNotice.class, "access_token", accessToken(), "mac", mac,
        "notice_id", lastNoticeId);
  }

  // ---------------------------------------------------------------- telemetry

  /** Reply: JSON {"r","d"}. */
  public final void collectData(String mac, String errJson, String versionName) {
    post("log/collect", String.class, "access_token", accessToken(), "mac", mac, "errors", errJson,
        "version", versionName);
  }

  /** type: device, action, error or monitor. Reply: JSON {"r","d"}. */
  public final void uploadLogs(String type, String json) {
    post("log/upload", String.class, "access_token", accessToken(), "type", type, "data", json);
  }

  // ---------------------------------------------------------------- plumbing

  private String accessToken() {
    Oauth2AccessToken token = App.getInstance().getAccessToken();
    return token == null ? null : token.getAccessToken();
  }

  private void get(String path, Class<?> type, String... params) {
    HttpRequestData data = new HttpRequestData();
    data.method = HttpHelper.METHOD_GET;
    data.url = baseUrl + path + query(params);
    data.responseType = type;
    send(data);
  }

  private void post(String path, Class<?> type, String... params) {
    HttpRequestData data = new HttpRequestData();
    data.method = HttpHelper.METHOD_POST;
    data.url = baseUrl + path;
    data.formParams = new ArrayList<NameValuePair>();
    for (int i = 0; i + 1 < params.length; i += 2) {
      if (params[i + 1] != null) {
        data.formParams.add(new BasicNameValuePair(params[i], params[i + 1]));
      }
    }
    data.responseType = type;
    send(data);
  }

  private void upload(String path, Class<?> type, HttpEntity entity, String... params) {
    HttpRequestData data = new HttpRequestData();
    data.method = HttpHelper.METHOD_POST;
    data.url = baseUrl + path + query(params);
    data.entity = entity;
    data.responseType = type;
    send(data);
  }

  private void send(final HttpRequestData data) {
    data.code = nextTag;
    nextTag = NO_TAG;
    final UploadCallback target = callback;
    worker.execute(new Runnable() {
      @Override
      public void run() {
        Object value = null;
        String error = null;
        int status;
        try {
          HttpHelper.sendRequest(context, data);
          status = data.statusCode;
          String body = (String) data.responseBody;
          if (data.responseType == String.class) {
            value = body;
          } else {
            JsonElement json = body == null ? null : new JsonParser().parse(body);
            if (json != null && json.isJsonObject() && isFailure(json.getAsJsonObject())) {
              JsonObject reply = json.getAsJsonObject();
              status = reply.get("r").getAsInt();
              error = reply.has("d") && !reply.get("d").isJsonNull() ? reply.get("d").getAsString() : "";
            } else {
              value = GSON.fromJson(json, data.responseType);
              if (value instanceof FolderContent) {
                // The folder menu lists the network disk beside the server's folders.
                FolderHelper.addDiskFolder(context, ((FolderContent) value).getFolders());
              }
            }
          }
        } catch (Exception e) {
          Logger.error(MailApi.class, data.url + ": " + e);
          status = data.statusCode != 0 ? data.statusCode : -1;
          error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        deliver(target, value, error, status, data.code);
      }
    });
  }

  /** A model call answers an error as {"r": code other than 0, "d": message}. */
  private static boolean isFailure(JsonObject reply) {
    JsonElement r = reply.get("r");
    return r != null && r.isJsonPrimitive() && r.getAsJsonPrimitive().isNumber() && r.getAsInt() != 0;
  }

  private void deliver(final UploadCallback target, final Object value, final String error,
      final int status, final int tag) {
    if (target == null) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (error != null) {
          target.onUploadResult(error, status, tag);
        } else {
          target.onUploadResult(value, status, tag);
        }
      }
    });
  }

  private static String query(String... params) {
    StringBuilder query = new StringBuilder();
    for (int i = 0; i + 1 < params.length; i += 2) {
      if (params[i + 1] == null) {
        continue;
      }
      query.append(query.length() == 0 ? '?' : '&').append(params[i]).append('=')
          .append(encode(params[i + 1]));
    }
    return query.toString();
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  private static String join(List<String> values) {
    StringBuilder joined = new StringBuilder();
    if (values != null) {
      for (String value : values) {
        if (joined.length() > 0) {
          joined.append(',');
        }
        joined.append(value);
      }
    }
    return joined.toString();
  }

  private static String joinFids(List<Folder> folders) {
    List<String> fids = new ArrayList<String>();
    if (folders != null) {
      for (Folder folder : folders) {
        fids.add(String.valueOf(folder.getFid()));
      }
    }
    return join(fids);
  }

  private static MultipartEntityBuilder multipartBuilder() {
    return MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
  }

  private static void addFile(MultipartEntityBuilder builder, String field, AccessoryBean accessory) {
    ContentType type;
    try {
      type = ContentType.create(accessory.getType());
    } catch (RuntimeException e) {
      type = ContentType.DEFAULT_BINARY;
    }
    builder.addBinaryBody(field, new File(accessory.getFilePath()), type, accessory.getFileName());
  }
}
