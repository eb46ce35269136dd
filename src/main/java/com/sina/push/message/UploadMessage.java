/*
 * Carries a byte block plus log id, uid, gdid and aid, both as a type-25 socket packet and as an
 * Android Parcelable. toPacket writes block, logid, uid, gdid, aid in that order. writeToParcel
 * uses the same order with a length prefix, and UploadMessageCreator reads it back through the
 * empty constructor and the setters.
 */
package com.sina.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

import java.util.Arrays;

public class UploadMessage implements Parcelable {

    private byte[] block;
    private String logid;
    private long uid;
    private String gdid;
    private String aid;

    /**
     * Leaves every field null or 0 so that the creator can fill them one by one through the
     * setters.
     */
    public UploadMessage() {
    }

    public UploadMessage(byte[] block, String logid, long uid, String gdid,
            String aid) {
        super();
        this.block = block;
        this.logid = logid;
        this.uid = uid;
        this.gdid = gdid;
        this.aid = aid;
    }

    public final BinaryMessage toPacket() {

        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 25,
                (byte) SocketConnection.sentCount++);
        mb.writeBytes(block)
          .writeString(logid)
          .writeLong(uid)
          .writeString(gdid)
          .writeString(aid);
        return mb.build();
    }

    @Override
    public String toString() {
        return "UploadMessage [ block=" + Arrays.toString(block) + ", logid="
                + logid + ", uid=" + uid + ", gdid=" + gdid + ", aid=" + aid
                + " ]";
    }

    public final void setBlock(byte[] block) {
        this.block = block;
    }

    public final void setLogid(String logid) {
        this.logid = logid;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    public final void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // block must be non-null, because its length is read here. The explicit length lets the
        // creator size its array before calling readByteArray.
        dest.writeInt(block.length);
        dest.writeByteArray(block);
        dest.writeString(logid);
        dest.writeLong(uid);
        dest.writeString(gdid);
        dest.writeString(aid);

    }

    public static final Creator<UploadMessage> CREATOR = new UploadMessageCreator();
}
