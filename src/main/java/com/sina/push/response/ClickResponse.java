/*
 * Holds a click-feedback reply frame: the id of the message it refers to and a result code, read
 * back through getResult.
 */
package com.sina.push.response;

/**
 * 0x17 点击反馈的结果: 0为已记录, 1为需要重发
 */
public final class ClickResponse extends BaseResponse {

    private String msgid;

    /**
     * Named feedBack here but returned unchanged by getResult.
     */
    private int feedBack;

    public final void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public final void setFeedBack(int feedBack) {
        this.feedBack = feedBack;
    }

    public final String getMsgid() {
        return msgid;
    }

    public final int getResult() {
        return feedBack;
    }

    @Override
    public final String toString() {
        return "ClickResponse [msgid=" + msgid + ", result=" + feedBack + "]";
    }
}
