package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class VersionMessage {
    private int protocolVersion;

    public VersionMessage() {
        super();
        this.protocolVersion = 0;
    }

    public final BinaryMessage toPacket() {
        // The mode byte is fixed at 0 instead of taken from handshakeCompleted, and the type byte
        // is 0 (a version request). It still consumes a serial number.
        MessageBuilder mb = new MessageBuilder(
                (byte) 0,
                (byte) 0,
                (byte) SocketConnection.sentCount++);
        mb.writeSized(protocolVersion, 4);
        return mb.build();
    }

    @Override
    public final String toString() {
        return "VersionMessage [protocolversion=" + protocolVersion + "]";
    }
}
