/*
 * Sends a message id and an aid back in a type-18 packet. Both are written as strings, msgid
 * first, and each toPacket call advances the shared serial counter.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class PushFeedBackMessage {
    private String msgid;
    private String aid;

    public PushFeedBackMessage(String msgid, String aid) {
        super();
        this.msgid = msgid;
        this.aid = aid;
    }

    public final BinaryMessage toPacket() {
        // Calling toPacket twice for the same feedback yields two packets that differ in their
        // serial byte.
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 18,
                (byte) SocketConnection.sentCount++);
        mb.writeString(msgid)
                .writeString(aid);
        return mb.build();
    }

    @Override
    public final String toString() {
        return "PushFeedBackMessage [msgid=" + msgid + ", aid=" + aid + "]";
    }

}
