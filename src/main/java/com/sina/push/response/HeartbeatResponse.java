/*
 * Holds the heartbeat interval, in seconds, that a reply frame carries, and prints it together
 * with the frame length from BaseResponse.
 */
package com.sina.push.response;

/**
 * 0x11 心跳回复: 服务器要求的心跳间隔(秒)
 */
public final class HeartbeatResponse extends BaseResponse {

    private int interval;

    private int status;

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * @return 心跳间隔, 单位秒
     */
    public final int getInterval() {
        return interval;
    }

    /**
     * @return 心跳状态, 帧中没有该字段, 收到回复即为0(成功)
     */
    public final int getStatus() {
        return status;
    }

    @Override
    public final String toString() {
        // Appends 's' to the interval, so the log reads e.g. interval=60s.
        return "HeartbeatResponse [interval=" + interval + "s, length=" + getLength() + "]";
    }
}
