/*
 * Holds a parsed disconnect frame and turns its reason and wait time into two delays for the
 * caller.
 */
package com.sina.push.response;

/**
 * 0x14 断开连接: 原因, 代码和等待时间(秒)
 * <p>
 * 原因0: 服务器要求重连, 立即断开, 等待waitTime秒后重连;
 * 其他原因: 服务器不再接受连接, waitTime秒后断开, 不再重连(第二次延时为-1).
 * </p>
 */
public final class DisconnectResponse extends BaseResponse {

    private int reason;

    private int code;

    private int waitTime;

    public final void setReason(int reason) {
        this.reason = reason;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public final int getCode() {
        return code;
    }

    /**
     * @return 断开连接前的等待时间(秒)
     */
    public final int getFirstDelay() {
        // Example: reason 0 with waitTime 30 gives a first delay of 0 and a second delay of 30.
        // Reason 2 with waitTime 30 gives a first delay of 30 and a second delay of -1.
        return reason == 0 ? 0 : waitTime;
    }

    /**
     * @return 断开后重连前的等待时间(秒), -1表示不再重连
     */
    public final int getSecondDelay() {
        // Any nonzero reason, negative ones included, yields -1.
        return reason == 0 ? waitTime : -1;
    }

    @Override
    public final String toString() {
        return "DisconnectResponse [reason=" + reason + ", code=" + code + ", waitTime=" + waitTime + "]";
    }
}
