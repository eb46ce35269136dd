/*
 * Parses JSON replies from the server's remote API and detects error replies. checkError throws
 * PushServerException when an errno or errmsg is present. parseResult and parseLoginResult read
 * top-level fields plus an optional data object carrying gdid. Malformed JSON becomes
 * PushException.
 */
package com.sina.push.parser;

import android.text.TextUtils;

import com.sina.push.exception.PushException;
import com.sina.push.exception.PushServerException;
import com.sina.push.response.CommonResponse;
import com.sina.push.response.ErrorResponse;
import com.sina.push.response.ResultResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器远程API请求时返回的数据解析类
 * <p>
 * <p/>
 * 用于对返回的Json数据格式进行解析处理
 * </p>
 */

public final class ResponseParser {

    private static ErrorResponse parseError(String json) throws PushException {
        try {
            JSONObject obj = new JSONObject(json);
            ErrorResponse errorResponse = new ErrorResponse();
            // optString returns empty strings for missing keys, which checkError treats as absent.
            errorResponse.setErrno(obj.optString("errno"));
            errorResponse.setErrmsg(obj.optString("errmsg"));
            return errorResponse;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new PushException(e.toString());
        }
    }

    public static void checkError(String json) throws PushServerException, PushException {

        if (!TextUtils.isEmpty(json)) { // 检测第一个 error
            // A plain text search runs first, so the JSON is parsed only when "errno" appears
            // after the first character. For example, {"errno":"5"} finds it at index 2.
            int errnoIndex = json.indexOf("errno");

            if (errnoIndex > 0) {
                ErrorResponse error = parseError(json);
                // The exception is thrown when either field is non-empty; a reply whose errno and
                // errmsg are both empty passes.
                if (!TextUtils.isEmpty(error.getErrmsg())
                        || !TextUtils.isEmpty(error.getErrno())) {
                    throw new PushServerException(error);
                }
            }
        }

    }

    public static ResultResponse parseResult(String json)
            throws PushException {
        try {
            JSONObject all = new JSONObject(json);
            ResultResponse result = new ResultResponse();
            result.setResult(all.optString("result"));
            result.setConnType(all.optString("conn_type"));
            // optJSONObject returns null when data is missing or not an object, leaving gdid
            // unset.
            JSONObject gdid_jsonObj = all.optJSONObject("data");
            if (gdid_jsonObj != null) {
                result.setGdid(gdid_jsonObj.optString("gdid"));
            }

            return result;
        } catch (JSONException e) {
            throw new PushException(e.toString());
        }
    }

    public static CommonResponse parseLoginResult(String json)
            throws PushException {
        try {
            JSONObject all = new JSONObject(json);
            CommonResponse result = new CommonResponse();

            result.setResult(all.optString("result"));
            result.setMessage(all.optString("message"));
            result.setRemark(all.optString("remark"));

            JSONObject gdid_jsonObj = all.optJSONObject("data");
            if (gdid_jsonObj != null) {
                result.setGdid(gdid_jsonObj.optString("gdid"));
            }

            return result;
        } catch (JSONException e) {
            throw new PushException(e.toString());
        }
    }
}
