/*
 * Common base for parsed socket frames, holding a command name and the frame length value.
 * Subclasses usually override toString, and HeartbeatResponse reads getLength in its own.
 */
package com.sina.push.response;

/**
 * Socket响应的基类: 命令名称和帧长度字段的值
 */
public class BaseResponse {

    private String name;

    private int encodedValue;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEncodedValue(int encodedValue) {
        this.encodedValue = encodedValue;
    }

    /**
     * @return 帧长度字段的值 (头部3字节加消息体)
     */
    public final int getLength() {
        return encodedValue;
    }

    @Override
    public String toString() {
        return name + " [length=" + encodedValue + "]";
    }
}
