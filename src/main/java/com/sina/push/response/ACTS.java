/*
 * Holds one action of a push packet: an id plus string arguments kept in the order addArg receives
 * them.
 */
package com.sina.push.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送数据包中的一个动作(acts的一项): 动作id和参数
 */
public final class ACTS implements Serializable {

    /**
     * PushDataPacket parcels its list of these with writeSerializable, so this class and its
     * fields must stay serializable.
     */
    private static final long serialVersionUID = 1L;

    private String actId;

    private List<String> args = new ArrayList<String>();

    public final void setActId(String actId) {
        this.actId = actId;
    }

    public final void addArg(String arg) {
        args.add(arg);
    }

    @Override
    public final String toString() {
        return "ACTS [actId=" + actId + ", args=" + args + "]";
    }
}
