/*
 * Turns a server error reply into a checked exception whose message reads errno=..., errmsg=...
 * from that reply's two getters.
 */
package com.sina.push.exception;

import com.sina.push.response.ErrorResponse;

/**
 * 服务器接口返回了错误(errno/errmsg)
 */
public class PushServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public PushServerException(ErrorResponse error) {
        super("errno=" + error.getErrno() + ", errmsg=" + error.getErrmsg());
    }
}
