/*
 * Holds a parsed identity-check reply: a status byte, a session id that the getters call the aid,
 * a flag, and the host and port to log in to next.
 */
package com.sina.push.response;

/**
 * 0x0d 身份确认结果: 状态码, 服务器分配的aid(sessionId)和登录地址
 */
public final class AuthResponse extends BaseResponse {

    /**
     * Stored as a byte, and getCode widens it with sign extension, so a stored value above 127
     * reads back negative; for example, (byte) 0xC8 returns -56.
     */
    private byte status;
    private String sessionId;
    private byte flag;
    private String address;
    private int port;

    public final void setStatus(byte status) {
        this.status = status;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setFlag(byte flag) {
        this.flag = flag;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    /**
     * @return 状态码, 0为成功, 17为token失效
     */
    public final int getCode() {
        return status;
    }

    public final String getAid() {
        return sessionId;
    }

    public final String getHost() {
        return address;
    }

    public final int getPort() {
        return port;
    }

    @Override
    public final String toString() {
        return "AuthResponse [status=" + status + ", aid=" + sessionId + ", flag=" + flag
                + ", address=" + address + ", port=" + port + "]";
    }
}
