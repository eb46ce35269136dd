/*
 * Holds the single result code of a login reply; any value other than 0 means the login did not
 * succeed.
 */
package com.sina.push.response;

/**
 * 0x0f 登录结果, 0为成功
 */
public final class LoginResponse extends BaseResponse {

    private int result;

    public final void setResult(int result) {
        this.result = result;
    }

    public final int getResult() {
        return result;
    }

    @Override
    public final String toString() {
        return "LoginResponse [result=" + result + "]";
    }
}
