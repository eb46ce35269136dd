/*
 * Carries a two-int server command, a code and a value, as a Parcelable. writeToParcel writes only
 * these two ints, so the separate creator must read back exactly two ints in the same order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器控制指令(代码大于100), 由广播(KEY_MSG_COMMAND_INFO)交给应用
 */
public class ControlInfo implements Parcelable {

    private int code;

    private int value;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so the content flags stay zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator reads the code first, then the value.
        dest.writeInt(code);
        dest.writeInt(value);
    }

    @Override
    public String toString() {
        return "ControlInfo: [code=" + code + ", value=" + value + "]";
    }

    public static final Creator<ControlInfo> CREATOR = new ControlInfoCreator();
}
