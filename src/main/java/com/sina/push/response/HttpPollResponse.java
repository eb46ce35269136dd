/*
 * Holds one HTTP poll reply. It carries a status code and message, the connection mode that
 * decides whether polling goes on, the wait before the next poll, a message count, an aid and the
 * list of push items. Some getters use names that differ from their fields: getState reads
 * connectType and getInterval reads reconnectWait.
 */
package com.sina.push.response;

import java.util.ArrayList;

/**
 * HTTP轮询(sc_get_msgs)的响应
 */
public final class HttpPollResponse {

    private int code;
    private String msg;
    private String dext;
    private int result;
    private int connectType;
    private int reconnectWait;
    /**
     * Set from the reply and separate from getItemCount, which counts the entries actually in the
     * list, so the two numbers can differ.
     */
    private int messageCount;
    private String aid;
    private ArrayList<PushItem> items = new ArrayList<PushItem>();

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final void setDext(String dext) {
        this.dext = dext;
    }

    public final void setResult(int result) {
        this.result = result;
    }

    public final void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    /**
     * @return 连接方式: 1 只用socket(停止轮询), 2 socket和轮询并用, 0 只轮询
     */
    public final int getState() {
        return connectType;
    }

    public final void setReconnectWait(int reconnectWait) {
        this.reconnectWait = reconnectWait;
    }

    /**
     * @return 下次轮询的间隔, 单位秒
     */
    public final int getInterval() {
        return reconnectWait;
    }

    public final int getMessageCount() {
        return messageCount;
    }

    public final void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * Returns the live list, not a copy, so items a caller adds to it are seen by every later read
     * and by getItemCount.
     */
    public final ArrayList<PushItem> getItems() {
        return items;
    }

    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final String toString() {
        return "HttpPollResponse [code=" + code + ", msg=" + msg + ", dext=" + dext + ", result=" + result
                + ", connectType=" + connectType + ", reconnectWait=" + reconnectWait
                + ", messageCount=" + messageCount + ", aid=" + aid + ", items=" + items + "]";
    }
}
