/*
 * An unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.sina.push.exception;

/**
 * 推送数据解析错误(非受检异常)
 */
public class PushException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PushException(String message) {
        super(message);
    }
}
