/*
 * Holds the errno and errmsg strings of a server error reply; PushServerException builds its
 * message from these two getters.
 */
package com.sina.push.response;

/**
 * 服务器接口返回的错误
 */
public final class ErrorResponse {

    /**
     * Either field may stay null, and then prints as "null" in toString and in the exception
     * message.
     */
    private String errno;
    private String errmsg;

    public final String getErrno() {
        return errno;
    }

    public final void setErrno(String errno) {
        this.errno = errno;
    }

    public final String getErrmsg() {
        return errmsg;
    }

    public final void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public final String toString() {
        return "ErrorResponse [errno=" + errno + ", errmsg=" + errmsg + "]";
    }
}
