/*
 * Holds the reply of a plain request: a result code string, a message, a remark and a gdid. Only
 * the result code has a getter; the other three show up in toString.
 */
package com.sina.push.response;

/**
 * 普通接口(aid上报)的响应
 */
public final class CommonResponse {

    private String result;
    private String message;
    private String remark;
    private String gdid;

    public final void setResult(String result) {
        this.result = result;
    }

    /**
     * @return 结果码, "0"为成功
     */
    public final String getResultCode() {
        // The code is kept as a string, not parsed to a number, and may be null, so compare it as
        // text, e.g. "0".equals(getResultCode()).
        return result;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setGdid(String gdid) {
        this.gdid = gdid;
    }

    @Override
    public final String toString() {
        return "CommonResponse [result=" + result + ", message=" + message + ", remark=" + remark
                + ", gdid=" + gdid + "]";
    }
}
