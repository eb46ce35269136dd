/*
 * Holds three integers and encodes them into a binary packet with type byte 28 for the push
 * socket. toPacket reads the shared connection state for the header's first byte and uses up one
 * serial number on each call.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class ActionFeedbackMessage {
    private int type;
    private int value;
    private int actionResult;

    public ActionFeedbackMessage(int type, int value, int actionResult) {
        super();
        this.type = type;
        this.value = value;
        this.actionResult = actionResult;
    }

    public final BinaryMessage toPacket() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 28,
                (byte) SocketConnection.sentCount++);
        // Each field is passed with size 2. The order type, value, actionResult fixes the payload
        // layout, so swapping calls changes the bytes sent.
        mb.writeSized(type, 2)
                .writeSized(value, 2)
                .writeSized(actionResult, 2);
        return mb.build();
    }

    @Override
    public final String toString() {
        return "ActionFeedbackMessage:[type=" + type + ", value=" + value
                + ", actionResult=" + actionResult + "]";
    }

}
