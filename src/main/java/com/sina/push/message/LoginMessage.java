/*
 * Encodes gdid, appid and aid into a type-14 login packet. The header's mode byte comes from the
 * shared handshake state, and each toPacket call consumes one serial number.
 */
package com.sina.push.message;

import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.MessageBuilder;
import com.sina.push.protocol.SocketConnection;

public final class LoginMessage {

    private String gdid;
    private int appid;
    private String aid;
    private int master;

    public LoginMessage(String gdid, int appid, String aid) {
        super();
        this.aid = aid;
        this.gdid = gdid;
        this.appid = appid;
        this.master = 0;
    }

    public final BinaryMessage toPacket() {
        MessageBuilder mb = new MessageBuilder(
                (byte) SocketConnection.handshakeCompleted,
                (byte) 14,
                (byte) SocketConnection.sentCount++);
        // The wire order matches the constructor's parameter order. master is fixed at 0 by the
        // constructor and written last with size 1.
        mb.writeString(gdid)
                .writeSized(appid, 2)
                .writeString(aid)
                .writeSized(master, 1);
        return mb.build();
    }

    @Override
    public final String toString() {
        return "LoginMessage [gdid=" + gdid + ", appid=" + appid + ", aid="
                + aid + ", master=" + master + "]";
    }

}
