/*
 * Holds a push command unpacked from an Intent: a channel code, a command code, one string
 * parameter, a string array and a Parcelable extra. Values are read from fixed extra keys in the
 * Intent constructor. Afterwards only the command code and extra can be replaced, and the channel
 * code can only be reset to 0.
 */
package com.sina.push.model;

import android.content.Intent;
import android.os.Parcelable;

import com.sina.push.util.HexLogger;

public final class Command {

    private int channelCode = 0;

    private int cmdCode = 0;

    private String param = null;

    private String[] params = null;

    private Parcelable extra = null;

    public Command() {
    }

    public Command(Intent intent) {
        // With a null intent every field keeps its default: both codes stay 0 and the rest stay
        // null.
        if (intent != null) {
            channelCode = intent.getIntExtra("key.command.channel",
                    0);
            cmdCode = intent
                    .getIntExtra("key.command",
                            0);
            param = intent.getStringExtra("key.command.param");
            params = intent.getStringArrayExtra("key.command.params");
            // A missing key leaves the string, array and extra fields null, and a missing int
            // falls back to the default 0 passed above.
            extra  = intent.getParcelableExtra("key.command.extra");
        }
    }

    public final int getChannelCode() {
        return channelCode;
    }
    
    public final void clearChannelCode(){
        this.channelCode = 0;
    }

    public final int getCmdCode() {
        return cmdCode;
    }

    public final void setCmdCode(int cmdCode) {
        this.cmdCode = cmdCode;
    }

    public final String[] getParams() {
        return params;
    }

    public final String getParam() {
        return param;
    }

    /**
     * @return the extra
     */
    public final Parcelable getExtra() {
        return extra;
    }

    /**
     * @param extra the extra to set
     */
    public final void setExtra(Parcelable extra) {
        this.extra = extra;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer("Command: [channelCode=");
        buffer.append(channelCode).append(", cmdCode=").append(cmdCode)
                .append(", params=").append(HexLogger.format(params));
        // Skipping a null extra avoids calling toString on null.
        if(extra != null){
            buffer.append(", extra=").append(extra.toString());
        }
        buffer.append("]");
        return buffer.toString();
    }
}
