/*
 * Produces the type-16 heartbeat packet carrying aid and appid. toPacket consumes a serial number,
 * while packetLength rebuilds the same layout and leaves the counter unchanged. The two methods
 * must therefore be edited together.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class HeartBeatMessage {
    private String aid;
    private int appid;

    public HeartBeatMessage(String aid, int appid) {
        super();
        this.aid = aid;
        this.appid = appid;
    }

    public final BinaryMessage toPacket() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 16,
                (byte) SocketConnection.sentCount++);
        mb.writeString(aid)
                .writeSized(appid, 2);
        return mb.build();
    }

    @Override
    public final String toString() {
        // Prints the counter's current value, which is the serial the next packet will take, not
        // the one used by the last packet built.
        return "HeartBeatMessage [aid=" + aid + ", appid=" + appid
                + ",serialNO =  "+ SocketConnection.sentCount+ "]";
    }

    // Builds the packet without consuming a serial number
    public final int packetLength() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 16,
                (byte) SocketConnection.sentCount);
        mb.writeString(aid)
                .writeSized(appid, 2);
        return mb.build().getEncodedValue();

    }

}
