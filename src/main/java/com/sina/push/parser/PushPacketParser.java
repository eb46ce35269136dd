/*
 * Builds a PushDataPacket from a push message's JSON text and keeps the raw text and id alongside
 * the parsed fields. app-id and mps are required. The mps object gives notification fields, a
 * title that is either a localized key with arguments or a plain string, and content whose type
 * code is derived from its MIME type and payload kind. Optional acts strings become ACTS entries,
 * and optional extra members become extras. Missing required members throw JSONException to the
 * caller.
 */
package com.sina.push.parser;

import com.sina.push.response.ACTS;
import com.sina.push.response.MPS;
import com.sina.push.response.PushDataPacket;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push数据包解析器
 * 
 * <p>
 * 对返回的Json格式数据进行解析，封装为DataPacket数据结构信息
 * </p>
 */
public final class PushPacketParser {

    public static PushDataPacket parse(String msgId, String data)
            throws JSONException {
        PushDataPacket packet = new PushDataPacket();
        packet.setJson(data);
        packet.setId(msgId);

        JSONObject obj = new JSONObject(data);
        JSONObject mpsObj = obj.getJSONObject("mps");

        int appid = obj.getInt("app-id");
        packet.setAppId(appid);

        MPS mps = new MPS();
        packet.setMps(mps);

        // optString returns an empty string for absent keys, so these five fields are never null.
        mps.setBadge(mpsObj.optString("badge"));

        mps.setSound(mpsObj.optString("sound"));

        mps.setIcon(mpsObj.optString("icon"));

        mps.setLaunchImage(mpsObj.optString("launch-image"));

        mps.setDisplay(mpsObj.optString("display"));

        if(!mpsObj.isNull("act-button")){
            String buttonName = mpsObj.getString("act-button");
            buttonName = (buttonName == null ? "" : buttonName);
            mps.setActButton(buttonName);
        }
        try {
            // When title is a plain string, getJSONObject throws, and the fallback stores loc-key
            // "normal" with that string as the only argument.
            JSONObject titleObj = mpsObj.getJSONObject("title");
            String locKey = titleObj.getString("loc-key");
            mps.setTitleLocKey(locKey);
            JSONArray locArgs = titleObj.optJSONArray("loc-args");
            int len = locArgs == null ? 0 : locArgs.length();
            for (int i = 0; i < len; i++) {
                String arg = locArgs.getString(i);
                mps.addTitleLocArg(arg);
            }
        } catch (JSONException e) {
            mps.setTitleLocKey("normal");
            mps.addTitleLocArg(mpsObj.getString("title"));
        }

        // The type code is a base from the MIME type (png 20, wav 30, mp4 40, zip 50, html or
        // unknown 0) plus the payload kind (url 1, bin 2, text 3). Example: image/png with a url
        // gives 21, and text/html with text gives 3.
        int contentType = 0;
        try {
            JSONObject contentObj = mpsObj.getJSONObject("content");
            if (!contentObj.isNull("type")) {
                String typeStr = contentObj.getString("type");

                if ("image/png".equals(typeStr)) {
                    contentType = 20;
                } else if ("audio/x-wav".equals(typeStr)) {
                    contentType = 30;
                } else if ("video/mp4".equals(typeStr)) {
                    contentType = 40;
                } else if ("application/zip".equals(typeStr)) {
                    contentType = 50;
                } else if ("text/html".equals(typeStr)) {
                    contentType += 0;
                }

                if(!contentObj.isNull("desc")){
                    mps.setDesc(contentObj.getString("desc"));
                }

                // Only the first payload found counts, checked in the order url, bin, text; tts is
                // read only for text.
                if(!contentObj.isNull("url")){
                    contentType ++;
                    mps.setContent(contentObj.getString("url"));
                }else if(!contentObj.isNull("bin")){
                    contentType += 2;
                    mps.setContent(contentObj.getString("bin"));
                }else if(!contentObj.isNull("text")){
                    contentType += 3;
                    mps.setContent(contentObj.getString("text"));
                    mps.setTts(contentObj.optString("tts"));
                }

                mps.setContentType(contentType);

            } else {
                // Without a type member, the code is fixed at 10 and the content is read as a
                // localized key with arguments.
                contentType = 10;
                mps.setContentType(10);
                if(!contentObj.isNull("loc-key")){
                    mps.setLocKey(contentObj.getString("loc-key"));
                }
                if(!contentObj.isNull("loc-args")){
                    JSONArray contentLocArgs = contentObj.getJSONArray("loc-args");
                    int argCount = contentLocArgs.length();
                    for (int i = 0; i < argCount; i++) {
                        String arg = contentLocArgs.getString(i);
                        mps.addLocArg(arg);
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when content is a plain string: reading it as an object fails before
            // contentType changes, so the string is stored with type 0.
            mps.setContent(mpsObj.getString("content"));
            mps.setContentType(contentType);
        }
        if(!obj.isNull("acts")){
            JSONArray actsObj = obj.getJSONArray("acts");
            int len = actsObj.length();

            for (int j = 0; j < len; j++) {
                ACTS acts = new ACTS();

                String actStr = actsObj.getString(j);
                // Each act is a comma-separated string whose first part is the act id and whose
                // remaining parts are arguments. For example, "open,a,b" gives id open with
                // arguments a and b.
                String[] vals = actStr.split(",");

                acts.setActId(vals[0]);
                int argL = vals.length;
                for (int i = 1; i < argL; i++) {
                    acts.addArg(vals[i]);
                }

                packet.addAct(acts);
            }
        }

        if(!obj.isNull("extra")){
            JSONObject extraObj = obj.getJSONObject("extra");
            // Every key of the extra object is copied with its value read as a string.
            Iterator<String> it = extraObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                packet.putExtra(key, extraObj.getString(key));
            }
        }

        return packet;
    }

}
