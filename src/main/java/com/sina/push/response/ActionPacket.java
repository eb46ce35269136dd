/*
 * Holds the code and the parameter of a server control frame. getCode and getValue expose them
 * under the same names that ControlInfo uses.
 */
package com.sina.push.response;

/**
 * 0x1b 服务器控制指令: 指令代码和参数
 */
public final class ActionPacket extends BaseResponse {

    private int actionCode;

    private int actionParam;

    public final void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public final void setActionParam(int actionParam) {
        this.actionParam = actionParam;
    }

    public final int getCode() {
        return actionCode;
    }

    /**
     * Both fields read 0 until their setters run.
     */
    public final int getValue() {
        return actionParam;
    }

    @Override
    public final String toString() {
        return "ActionPacket [code=" + actionCode + ", value=" + actionParam + "]";
    }
}
