/*
 * Parses an HTTP poll reply. The reply is a JSON object whose response member gives code, msg and
 * dext, and whose data member is Base64 text. That text is decoded, decrypted by DesDecryptor and
 * parsed as a second JSON object holding result, connection type, reconnect wait, message count
 * and aid. When the count is positive, that object also holds a Msg array of XML strings; each
 * becomes a PushItem through parseMessage and is appended to the reply's item list. JSON errors
 * become PushException, thrown through @SneakyThrows.
 */
package com.sina.push.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.sina.push.exception.PushException;
import com.sina.push.response.HttpPollResponse;
import com.sina.push.response.PushItem;
import com.sina.push.util.Base64Codec;
import com.sina.push.util.DesDecryptor;
import com.sina.push.util.Logger;

import java.io.IOException;
import java.io.StringReader;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Http 消息解析
 */

public final class HttpMessageParser {

    /**
     * 解析HTTP响应返回的JSON数据
     * 
     * @param response
     *            Http响应返回的消息
     * @return HttpPollResponse Http命令的响应实体
     */
    @SneakyThrows
    public static HttpPollResponse parse(String response){
        Logger.verbose("HttpMessageParser -> parser :" + response);
        HttpPollResponse http = new HttpPollResponse();
        try {
            JSONObject object = new JSONObject(response);
            DesDecryptor des = new DesDecryptor("YOUR_KEY");

            // getJSONObject throws JSONException when the key is absent or not an object, which
            // ends in the PushException below.
            JSONObject resObject = object.getJSONObject("response");
            if (resObject != null) {
                if(!resObject.isNull("code")){
                    http.setCode(resObject.getInt("code"));
                }

                if(!resObject.isNull("msg")){
                    http.setMsg(resObject.getString("msg"));
                }

                if(!resObject.isNull("dext")){
                    http.setDext(resObject.getString("dext"));
                }
            }

            // getString likewise requires a data member. An empty value skips decryption, so only
            // the envelope fields are returned.
            String data = object.getString("data");

            if(!TextUtils.isEmpty(data) && data.length() > 0){
                Logger.verbose("HttpMessageParser -> parser -> data :" + data);
                String decrypted = null;
                try {
                    // A decode or decrypt failure is printed and leaves decrypted null, so the
                    // reply is returned without data fields or items instead of failing.
                    decrypted = new String(des.decrypt(data == null ? null : Base64Codec.decode(data.toCharArray())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.verbose("HttpMessageParser -> parser : des decode data :" + decrypted);

                if(decrypted != null){
                    JSONObject data_json = new JSONObject(decrypted);

                    if(!data_json.isNull("Result")){
                        http.setResult(data_json.getInt("Result"));
                    }

                    if(!data_json.isNull("ConnectType")){
                        http.setConnectType(data_json.getInt("ConnectType"));
                    }

                    if(!data_json.isNull("ReconnectWait")){
                        http.setReconnectWait(data_json.getInt("ReconnectWait"));
                    }

                    if(!data_json.isNull("MessageCount")){
                        http.setMessageCount(data_json.getInt("MessageCount"));
                    }

                    if(!data_json.isNull("Aid")){
                        http.setAid(data_json.getString("Aid"));
                    }

                    // Items are read only when MessageCount is above zero; the array length, not
                    // the count, decides how many are parsed.
                    if(http.getMessageCount() > 0){
                        JSONArray jsonArray = data_json.getJSONArray("Msg");
                        int size = jsonArray.length();
                        if(jsonArray != null && size > 0){
                            for(int i=0;i<size;i++){
                                PushItem item = parseMessage(jsonArray.getString(i));
                                // Items that come back null are dropped.
                                if(item != null){
                                    http.getItems().add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new PushException(e.toString());
        }

        return http;
    }

    @SneakyThrows
    private static PushItem parseMessage(String document) {
        PushItem httpMsg = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(document));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        httpMsg = new PushItem();
                        break;
                    case XmlPullParser.START_TAG:
                        String target = parser.getName();
                        if (!"connid".equals(target)) {
                            if ("Msgid".equals(target)) {
                                httpMsg.setMsgid(parser.nextText());
                            } else if ("FeedBack".equals(target)) {
                                httpMsg.setFeedBack(Integer
                                        .parseInt(parser.nextText()));
                            } else if ("MsgData".equals(target)) {
                                httpMsg.setMsgData(parser.nextText());
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // XML errors become PushException, while IOException is rethrown unchanged, which
            // @SneakyThrows allows.
            throw new PushException(e.toString());
        } catch (IOException e) {
            throw e;
        }
        return httpMsg;
    }
}
