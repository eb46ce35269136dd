/*
 * Holds the gdid registration reply: a result string, a connection type string and the gdid. Only
 * the gdid has a getter; the other two show up only in toString.
 */
package com.sina.push.response;

/**
 * gdid注册接口的响应
 */
public final class ResultResponse {

    private String result;
    private String connType;
    private String gdid;

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setConnType(String connType) {
        this.connType = connType;
    }

    public final String getGdid() {
        return gdid;
    }

    public final void setGdid(String gdid) {
        this.gdid = gdid;
    }

    @Override
    public final String toString() {
        return "ResultResponse [result=" + result + ", connType=" + connType + ", gdid=" + gdid + "]";
    }
}
