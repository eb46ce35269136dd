/*
 * Wraps a caller-supplied byte array as the whole payload of a type-4 packet, behind the usual
 * mode byte and serial number. Only the array reference is stored, so changes the caller makes
 * before toPacket appear in the packet.
 */
package com.sina.push.message;

import java.util.Arrays;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class C2SRC4KeyMessage {
    private byte[] block;

    public C2SRC4KeyMessage(byte[] block){
        this.block = block;
    }
    
    public final BinaryMessage toPacket() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 4,
                (byte) SocketConnection.sentCount++);
        mb.writeBytes(block);
        return mb.build();
    }

    @Override
    public final String toString() {
        return "C2SRC4KeyMessage [block=" + Arrays.toString(block) + "]";
    }

}
