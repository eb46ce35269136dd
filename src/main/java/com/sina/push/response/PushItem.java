/*
 * Holds one push message from either source: its id, its JSON content and whether an
 * acknowledgement is expected.
 */
package com.sina.push.response;

/**
 * 一条推送消息: 来自socket的0x13帧或HTTP轮询的Msg项
 */
public final class PushItem extends BaseResponse {

    private String msgid;

    private String msgData;

    /**
     * Stored as given, and getAckType returns it unchanged, so values other than 0 and 1 reach the
     * caller as they are.
     */
    private int feedBack;

    public final void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public final void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public final void setFeedBack(int feedBack) {
        this.feedBack = feedBack;
    }

    public final String getMsgId() {
        return msgid;
    }

    /**
     * @return 消息内容(JSON)
     */
    public final String getContent() {
        return msgData;
    }

    /**
     * @return 1 表示需要回执(PushFeedBackMessage)
     */
    public final int getAckType() {
        return feedBack;
    }

    @Override
    public final String toString() {
        return "PushItem [msgid=" + msgid + ", feedBack=" + feedBack + ", msgData=" + msgData + "]";
    }
}
