/*
 * Encodes a message id, an aid string and a time value into a type-22 packet. The serial number is
 * read from the shared counter and advanced on every toPacket call.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class ClickFeedBackMessage {
    private String msgid;
    private String aid;
    private int time;

    public ClickFeedBackMessage(String msgid, String aid, int time) {
        super();
        this.msgid = msgid;
        this.aid = aid;
        this.time = time;
    }

    public final BinaryMessage toPacket() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 22,
                (byte) SocketConnection.sentCount++);
        // The two strings come first, and time is written last with size 4.
        mb.writeString(msgid)
                .writeString(aid)
                .writeSized(time, 4);
        return mb.build();
    }

    public final String getMsgid() {
        return msgid;
    }

    @Override
    public final String toString() {
        return "ClickFeedBackMessage [msgid=" + msgid + ", aid=" + aid + ",time=" + time + "]";
    }

}
