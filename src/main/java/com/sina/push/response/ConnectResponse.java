/*
 * Holds a parsed connect reply: a three-part protocol version and the host and port to connect to
 * next. status and type have no setters, so getStatus and getType return 0 on every instance.
 */
package com.sina.push.response;

/**
 * 0x0b 连接结果: 协议版本和下一步要连接的地址
 * <p>
 * 帧中没有status和type, 两者保持0: 成功, 直接登录到给出的地址
 * </p>
 */
public final class ConnectResponse extends BaseResponse {

    /**
     * The version bytes feed only toString; for example, 1, 2, 0 prints version=1.2.0.
     */
    private byte majorVersion;
    private byte minorVersion;
    private byte patchVersion;
    private String address;
    private int port;
    private int status;
    private int type;

    public final void setMajorVersion(byte majorVersion) {
        this.majorVersion = majorVersion;
    }

    public final void setMinorVersion(byte minorVersion) {
        this.minorVersion = minorVersion;
    }

    public final void setPatchVersion(byte patchVersion) {
        this.patchVersion = patchVersion;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final int getStatus() {
        return status;
    }

    public final int getType() {
        return type;
    }

    public final String getHost() {
        return address;
    }

    public final int getPort() {
        return port;
    }

    @Override
    public final String toString() {
        return "ConnectResponse [version=" + majorVersion + "." + minorVersion + "." + patchVersion
                + ", address=" + address + ", port=" + port + ", status=" + status + ", type=" + type + "]";
    }
}
